package com.syroria.drm.manager;

import java.io.BufferedWriter;

/**
 * 요청에 대한 응답 데이터를 작성하는 인터페이스
 */
public interface ManagerListener {

	/**
	 * 응답을 위한  메소드
	 * @param  bw 응답을 위한 BufferedWriter
	 * @exception Exception
	 */
	public  void  responseData(BufferedWriter bw) throws Exception;

}
