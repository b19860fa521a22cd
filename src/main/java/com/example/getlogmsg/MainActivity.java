/*
 * An activity with two buttons that records the device log to a file and then exports it. Open
 * starts a logcat process writing to /data/logcat.txt and keeps it in logcatProc. Close shows a
 * progress dialog. It then stops that process, copies the file into each directory under
 * /mnt/media_rw, and, when a network is connected, renames the file with a timestamp and uploads
 * it over FTP on a worker thread; with no network it deletes the file. A handler message dismisses
 * the dialog five seconds after Close.
 */
package com.example.getlogmsg;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MainActivity extends Activity {
	private Button LogOpen;
	private Button LogClose;
	/**
	 * The running logcat process, shared by openLogcat and closeLogcat; null until Open is first
	 * pressed.
	 */
	private Process logcatProc;
	private File file;
	private ProgressDialog progressDialog;
	private FTPUtils ftpUtils = null;
	View.OnClickListener myOnclick = new View.OnClickListener() {

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.open:
			Log.d("logtool", "open");
			MainActivity.this.openLogcat();
			break;
		case R.id.close:
      			showProgressDialog();
			// Message code 2 is the only case the handler acts on; it dismisses the dialog after
			// 5000 ms whatever the copy or upload outcome.
			handler.sendEmptyMessageDelayed(2, 5000);
			break;
		default:
  			break;
		 }

		}
	};
	private Handler handler =new Handler(){

	@Override
	public void handleMessage(Message msg){

		super.handleMessage(msg);
		switch (msg.what) {
	case 2:
			Log.d("logtool", "close");
			closeProgressDialog();
			break;

		default:
			break;
		}

	}

	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		initFindView();
		initOnClick();
		}

	private void initFindView(){
		LogOpen= (Button)findViewById(R.id.open);
		LogClose= (Button)findViewById(R.id.close);
	}
	private void initOnClick(){

		LogOpen.setOnClickListener(myOnclick);
		LogClose.setOnClickListener(myOnclick);

	}
	protected void openLogcat(){
		try {

		List<String> progs = new ArrayList<String>();
		progs.add("logcat");
		progs.add("-v");
		progs.add("time");
		progs.add("-f");
		progs.add("/data/local/logcat.log");

		List<String> progs1 = new ArrayList<String>();
		progs1.add("rm");
		progs1.add("-f");
		progs1.add("/data/local/logcat.log");
		// Runtime.exec(String) splits the command on whitespace, so the double space is harmless.
		String command = "logcat -f  /data/logcat.txt";
		// Destroys any earlier logcat so repeated Open presses leave a single writer on the file.
		if (logcatProc != null) logcatProc.destroy();
		logcatProc = Runtime.getRuntime().exec(command);
		} catch (IOException e) {
		Log.e("Alogcat", "error reading log", e);
		}
	}
	private void showProgressDialog(){
		// The dialog is built once and reused on later Close presses.
		if (progressDialog == null){
			progressDialog = new ProgressDialog(this);
			progressDialog.setMessage("uploading........Please Waiting....");
			progressDialog.setCanceledOnTouchOutside(false);
			}
		// closeLogcat runs first, so writing has stopped and USB copies exist before the upload
		// step renames or deletes /data/logcat.txt.
		closeLogcat();
		upLoadLogFileToServer();
		progressDialog.show();
		}
	private void closeProgressDialog(){
		if (progressDialog != null){
			progressDialog.dismiss();
			}
		}
	protected void closeLogcat(){
		try {
		List<String> progs = new ArrayList<String>();
		progs.add("logcat");
		progs.add("-v");
		progs.add("time");
		progs.add("-f");
		progs.add("/data/local/logcat.log");

		List<String> progs1 = new ArrayList<String>();
		progs1.add("rm");
		progs1.add("-f");
		progs1.add("/data/local/logcat.log");
		if (logcatProc != null) logcatProc.destroy();
		file = new File("/mnt/media_rw/");
		// listFiles returns null when the path is not a readable directory, and then nothing is
		// copied or shown.
		File[] files = file.listFiles();
		if (files != null)
		{
			if (files.length ==0 )
			{
			Toast.makeText(this, "Please Insert U disk,Then try again !!!!\n", Toast.LENGTH_LONG).show();
			}else{

				for(int i = 0; i< files.length;i++)
			 	{
			// For a volume directory named X, this copies to /mnt/media_rw/X/logcat.txt; waitFor
			// finishes each copy before the next starts.
			String command = "cp  -f  /data/logcat.txt /mnt/media_rw/"+files[i].getName()+"/logcat.txt";
			Runtime.getRuntime().exec(command).waitFor();
			Log.d("logtool", "command  = "+command);
				}
		 	}
		 }
		} catch (IOException | InterruptedException e) {
		Log.e("logtool", "error reading log", e);
		 }
	}
	protected void upLoadLogFileToServer(){
		ConnectivityManager cManager = (ConnectivityManager)this.getSystemService(Context.CONNECTIVITY_SERVICE);//获取连接管理器
		NetworkInfo netInfo = cManager.getActiveNetworkInfo();//获取活动的网络连接信息
		// Without a connected network, the collected log is removed instead of uploaded.
		if(netInfo == null || !netInfo.isConnected()){

		try{

		Runtime.getRuntime().exec("rm -rf  /data/logcat.txt");
		}catch(IOException e){
			Log.e("Alogcat", "error reading log", e);

			}

		}else{
			Toast.makeText(this, "LOG File uploading........Please Waiting....... !!!!\n", Toast.LENGTH_LONG).show();
			// Network I/O runs on a separate thread, away from the UI thread.
			new Thread(new Runnable(){
			@Override
			public void run(){
		 		Date now =new Date();
				SimpleDateFormat dateFormat =new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
				String Time =dateFormat.format(now);
				String Customer_SN = "error";
				// The local file and the remote name share the pattern
				// logcat_error_yyyy_MM_dd_HH_mm_ss.txt.
				String command = "mv -f /data/logcat.txt  /data/logcat_"+Customer_SN+"_"+Time+".txt";
				String file = "/data/logcat_"+Customer_SN+"_"+Time+".txt";
				String command1 = "rm -rf  /data/logcat_"+Customer_SN+"_"+Time+".txt";
				try {
				Runtime.getRuntime().exec(command);
				// Clears the device log buffer, so the next recording starts empty.
				Runtime.getRuntime().exec("logcat -c");

				}catch (IOException e) {

				 Log.e("Alogcat", "error reading log", e);
				return;
		 			}

				 ftpUtils = FTPUtils.getInstance();
				 String filename = "logcat_"+Customer_SN+"_"+Time+".txt";
				 // The local file is deleted only when both the FTP setup and the upload report
				 // success; otherwise it stays under /data.
				 if (ftpUtils.initFTPSetting("ftp.example", 21, "FTP_USERNAME", "FTP_PASSWORD")){
					if(ftpUtils.uploadFile(file,filename)){
					// 上传成功后删除本地文件并提示
					try{
						Runtime.getRuntime().exec(command1);
						// A Looper is prepared so that a Toast can be shown from this worker
						// thread.
						Looper.prepare();
						Toast.makeText(MainActivity.this, "LOG File upload Copleted !!!!\n", Toast.LENGTH_LONG).show();
						Looper.loop();
					}catch (IOException e){

					Log.e("Alogcat", "error reading log", e);
					return;
						}
				 		}
			}
			}
		}).start();
	}

 }

}
