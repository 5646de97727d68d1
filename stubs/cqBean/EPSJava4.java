/*
 * Stand-in for the BCQRE EPS client (TYPE2), which talks to a signing server that can't be had
 * here. There is no EPS server, so m_socket stays null and the work is handed on to EzIssuerJava.
 */
package cqBean;

import com.bcqre.lib.EzIssuerJava;

import java.io.IOException;
import java.net.Socket;

public class EPSJava4 {

	public Socket m_socket = null;

	public String CQILoadProfile(String xmlPath) {
		return EzIssuerJava.LoadProfile1(xmlPath);
	}

	public String CQICreateMatrix(String docNumber, String docName, String pageNames,
			String toBeSigneds, String resultPaths) {
		return EzIssuerJava.CreateMatrix1(docNumber, docName, pageNames, toBeSigneds, resultPaths);
	}

	public void CQIFreeProfile() {
	}

	public void endSockClose() {
		if (m_socket == null) return;
		try {
			m_socket.close();
		} catch (IOException e) {
		}
		m_socket = null;
	}
}
