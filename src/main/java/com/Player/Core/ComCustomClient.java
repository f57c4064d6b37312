/*
 * Opens a serial port on a remote camera through a NewAllStreamParser and lets callers send bytes
 * to it. ComConnect creates the camera from the UMID and credentials, connects it, opens the port
 * and keeps the port type and number in fields. ComSendData and ComDisconnect use those fields to
 * reach the same port. All three public methods synchronize on this object, so a send cannot
 * overlap a connect or disconnect.
 */
package com.Player.Core;

import com.Player.Source.LogOut;
import com.stream.NewAllStreamParser;

public class ComCustomClient {

	/**
	 * Set by ComConnect; 0 means no port was recorded, and both later methods then skip the port.
	 */
	private int in_iComType;
	private int in_iPortNo;
	public NewAllStreamParser Newstreamparser = null;	

	public ComCustomClient()
	{
		Newstreamparser = new NewAllStreamParser();
	}
	/***
	 * 用于区别ＵＭＩＤ的类型
	 * 
	 * @param umid
	 *            读取客户输入帐号ＵＭＩＤ
	 * @return 返回对应的厂商ID
	 */
	int vendorID(String umid) {
		// 长度为16的ＵＭＩＤ
		if (umid.length() == 16)
			return PlayerClient.NPC_D_MON_VENDOR_ID_HZXM;

		// 以xm开头（不区分大小写，XM除外）的ＵＭＩＤ
		if (umid.substring(0, 2).contains("xm")
				|| umid.substring(0, 2).contains("Xm")
				|| umid.substring(0, 2).contains("xM")) {
			return PlayerClient.NPC_D_MON_VENDOR_ID_HZXM;
		}
		// Every other UMID maps here, such as one of length 20 starting with "XM", since only the
		// three mixed or lower-case spellings are matched.
		return PlayerClient.NPC_D_MON_VENDOR_ID_UMSP;
	}	

	/**
	 * 连接设备开启一个串口连接
	 * 
	 * @param sDevUmid
	 *            设备Umid
	 * @param sDevUserName
	 *            用户名
	 * @param sDevPwd
	 *            密码
	 * @param in_iComType
	 *            串口类型
	 * @param in_iPortNo
	 *            串口号
	 * @param in_iBaudRate
	 *            波特率
	 * @param in_iDataBit
	 *            数据位
	 * @param in_iStopBit
	 *            停目位
	 * @param in_iCheckBit
	 *            校验位
	 * 
	 * @return 状态 函数成功状态
	 */
	public synchronized int ComConnect(String sDevUmid, String sDevUserName,
			String sDevPwd,int in_iComType, int in_iPortNo,int in_iBaudRate, int in_iDataBit, 
			int in_iStopBit,int in_iCheckBit) {			
		int iCreateRet = -1;
		if (null != Newstreamparser) {

			//--------------创建Camera-------------

			if (0 == Newstreamparser.PCamera) {

				// A result of 0 means failure here and is returned as is.
				iCreateRet = Newstreamparser.RTS_CreateCameraOfCloud(
						vendorID(sDevUmid), sDevUmid, sDevUserName, sDevPwd,
						0, 1);

				if (0 == iCreateRet) {

					return iCreateRet;

				}

				LogOut.e("CreateCamera", "CreateCamera success....");

				//--------------连接设备------------------

				iCreateRet = Newstreamparser.Camera_Connect();

				// For the connect step, zero or a negative value means failure.
				if (iCreateRet <= 0) {

					LogOut.e("CameraConnect",
							"Camera_Connect failed....,error="
									+ iCreateRet);
					// The camera goes again, so that a retry creates and connects it anew.
					ComDisconnect();
					return iCreateRet;
				}
				
				LogOut.e("CreateCamera",
						"Camera_Connect success....");
				
				//--------------------------打开串口------
				
				this.in_iComType = in_iComType;
				this.in_iPortNo = in_iPortNo;

				iCreateRet = Newstreamparser.Camera_ComOpen(in_iComType,in_iPortNo, 
						in_iBaudRate, in_iDataBit,in_iStopBit,in_iCheckBit);

				// Camera_ComOpen reports success as 0, which becomes 1 for the caller.
				if (0 == iCreateRet){

					return 1;

				}

				LogOut.e("Camera_ComOpen",
						"open Port failed，error=" + iCreateRet);
				// On a failed open the camera is torn down and the nonzero open result is
				// returned.
				ComDisconnect();
			} else {
				// A camera already exists, so nothing is reconnected and the call reports 1.
				iCreateRet = 1;
			}
		}

		return iCreateRet;

	}

	
	/**
	 * 发送串口数据
	 * 
	 * @param in_ComDataBuf
	 *            待发送的数据
	 * 
	 * @return 状态 函数成功状态
	 */
	public synchronized int ComSendData(byte[] in_ComDataBuf) {
		int iSendRet = -1;
		// Sending needs an earlier successful ComConnect: port type, port number and camera handle
		// must all be nonzero, or -1 comes back without any parser call.
		if (null == Newstreamparser||0==in_iComType||0==in_iPortNo||0==Newstreamparser.PCamera||null==in_ComDataBuf) {

			LogOut.e("ComSendData", "Send data failed ，Parameter " +
					" is null or error ");

			return iSendRet;

		}else
		{
			iSendRet = Newstreamparser.Camera_ComSendData(in_iComType, in_iPortNo, in_ComDataBuf,in_ComDataBuf.length);
		}

		return iSendRet;

	}

	/**
	 * 断开连接函数
	 */
	public synchronized void ComDisconnect() {
		if (null != Newstreamparser) {
			// The camera disconnect and client destroy below run even when no port was recorded.
			if(0!=in_iComType&&0!=in_iPortNo&&0!=Newstreamparser.PCamera)
			{
				Newstreamparser.Camera_ComClose(in_iComType,in_iPortNo);
			}
			
			Newstreamparser.Camera_Disconnect();
			Newstreamparser.RTS_DestroyClient();
			
			
				}

	}	

}
