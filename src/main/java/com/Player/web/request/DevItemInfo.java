package com.Player.web.request;

import java.io.Serializable;

/**
 * 第三方设备信息
 *
 *
 */
public class DevItemInfo implements Serializable {

    /**
     * This value must stay fixed so serialized instances from earlier builds can still be read.
     */
    private static final long serialVersionUID = 1985273742860186944L;


    /*	只针对按网页下发的节点关系，行政结构 ，非正式客户下发方式 , 只能读不能更改   <br/>
     *	@请求:请求节点关系信息时，该值为节点所在请求行号  <br/>
     * 	@主动通知：则是根据当前节点信息，计算得出，与SORT_ID无任何关联  <br/>
     * 	@备注：主子关系，以该值为正式关系，无须更改（子节点所在行号必然大于父ID），错误关系不受该函数约定优先
     * */
    public int node_id = 0;// 所属(节点的)NODE_ID
    /*	只针对按网页下发的节点关系，行政结构 ，取值范围：0~（node_id-1）	*/
    public int parent_node_id = 0;



    /*	节点类型，0： 设备, 1： 地图  */
    public int node_type = 0;

    /*	名称,<strong >[必填]</strong > */
    public String node_name;
    /*	纬度  */
    public double latitude=0;
    /*	经度  */
    public double longitude=0;

    /*	设备标识ID(设备类型),0：无效（不入网）,1:手机,2：DVR设备,3：IPC设备，4:NVR设备  */
    public int id_type;
    /*	连接方式, [默认为1]  */
    public int conn_mode = 1;
    /*	连接地址 格式：@UMID#USER:PWD 	<strong >[必填]</strong >  */
    public String conn_params;
    /*	设备ID，主机序列号，DVR设备时为最后一个IPC设备的DEV_ID  */
    public String dev_id;
    /*	设备类型，DVR为CN3273_16  */
    public String dev_type;

    /*	是否能云台控制：1:支持，0:不支持，-1：不可配置  */
    public int is_ptz;
    /*	是否支持语音对讲：1:支持，0:不支持，-1：不可配置  */
    public int is_voc_talk;
    /*	0: 未录像, 1: 手动录像, 2: 自动录像  */
    public int is_record;
    /*	是否已布防：0: 未布防, 1: 手动布防, 2: 定时布防  */
    public int is_arming;

    /*	厂商ID	如果有则, 用于生成登入方式，不用再以结构体的方式形成 conn_params, <br/>
     *	注：因为有无芯片无芯片不一样，所以请有厂商ID，则带上，否则就不带 */
    public int vendor_id;

}
