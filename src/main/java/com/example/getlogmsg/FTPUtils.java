/*
 * Holds one shared FTP connection for uploading a local file. Callers run initFTPSetting to
 * connect and log in, then call uploadFile, which sends the file in binary passive mode and
 * disconnects in every case. Each upload therefore needs a fresh initFTPSetting call first.
 */
package com.example.getlogmsg;

import android.util.Log;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class FTPUtils {
	private static FTPUtils instance;
	private FTPClient ftpClient;

	public static synchronized FTPUtils getInstance() {
		if (instance == null) {
			instance = new FTPUtils();
		}
		return instance;
	}

	/**
	 * Returns true only if the greeting reply is positive and the login succeeds; a refused login
	 * is logged with the server reply, then disconnected.
	 */
	public boolean initFTPSetting(String host, int port, String user, String password) {
		ftpClient = new FTPClient();
		try {
			ftpClient.connect(host, port);
			if (FTPReply.isPositiveCompletion(ftpClient.getReplyCode()) && ftpClient.login(user, password)) {
				return true;
			}
			Log.e("logtool", "FTP login refused: " + ftpClient.getReplyString());
			ftpClient.disconnect();
		} catch (IOException e) {
			Log.e("logtool", "FTP connect failed", e);
		}
		return false;
	}

	public boolean uploadFile(String localPath, String remoteName) {
		try {
			InputStream in = new FileInputStream(localPath);
			try {
				ftpClient.setFileType(FTP.BINARY_FILE_TYPE);
				ftpClient.enterLocalPassiveMode();
				return ftpClient.storeFile(remoteName, in);
			} finally {
				in.close();
				ftpClient.disconnect();
			}
		} catch (IOException e) {
			Log.e("logtool", "FTP upload failed", e);
			return false;
		}
	}
}
