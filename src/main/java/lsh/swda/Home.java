/*
 * Launcher screen for the emulator. The start button first unpacks a bundled data archive to
 * external storage, but only once. It then queries a points balance from an offer wall and, if
 * play is allowed, spends 10 points and opens the emulator activity. Play is allowed when the
 * balance is at least 10, or while a stored counter of free tries is still positive, and each
 * check decrements that counter. The points callbacks write the shared canPlay and points fields
 * that the start button reads. init and run form a separate path that copies two asset files and
 * then opens the emulator through a handler.
 */
package lsh.swda;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.waps.AppConnect;
import com.waps.UpdatePointsNotifier;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.hystudio.android.dosbox.MainActivity;

public class Home extends Activity implements Runnable, UpdatePointsNotifier {
	public static final String MAGIC_FILE="dont-delete-00001.bin";   //检测文件
	public static final int BUFFER_SIZE=48*1024;  //缓冲区
	/**
	 * Target directory for the files copied in init; filename below joins it with kof98.zip.
	 */
	String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/lsh.heroes2/files";
	String path2 = Environment.getExternalStorageDirectory().getAbsolutePath();		//roms存储路径
	String file = "kof98.zip";
	String file2 = "kof98.mc";
	/**
	 * init copies the kof98.mc asset under this zip name, and the file's presence is what marks
	 * that copy as done.
	 */
	String filename = path + "/" + file;  //完整的rom名字
	ProgressDialog progressDialog;
	Button exitButton;
	Button startButton;
	Button offersButton;
	/**
	 * Read by the start button and written by onCreate and by both points callbacks.
	 */
	boolean canPlay = false;
	Integer points = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main2);
		
		progressDialog = new ProgressDialog(Home.this);
		progressDialog.setMessage("第一次运行初始化，请稍后...");
		
		// 退出
		exitButton = findViewById(R.id.about);
		exitButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				System.exit(0);
			}
		});
		
		// 开始游戏
		startButton = findViewById(R.id.about2);
		startButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if(!copyFiles()){
					openDialog("数据解压失败，请检查存储空间后重试。");
					return;
				}
				// The result arrives through getUpdatePoints or getUpdatePointsFailed, which set
				// canPlay; the check below reads its current value.
				AppConnect.getInstance(Home.this).getPoints(Home.this);				
				if( !canPlay ){		//积分是否足够
					openDialog("您的积分不足，至少需要10的积分，您当前的积分为" + points + "\n请点击推荐列表获取积分");
				}
				else{		//满足积分条件，游戏开始
					Intent intent = new Intent();
					intent.setClass(Home.this, MainActivity.class);
					
					// Points are spent only after the check passes, in a fixed amount of 10 that
					// matches the threshold in getUpdatePoints.
					AppConnect.getInstance(Home.this).spendPoints(10, Home.this);
					startActivity(intent);
				}
				
			}
		});
		
		// 广告推荐
		offersButton = findViewById(R.id.about3);
		offersButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				AppConnect.getInstance(Home.this).showOffers(Home.this);
			}
		});
		
		// 初始化积分墙
		AppConnect.getInstance("YOUR_WAPS_APP_ID", "gfan", this);		
		
        // 无积分时允许试玩
	    String PREFS_NAME = "lsh.san5";
		SharedPreferences ss = getSharedPreferences(PREFS_NAME,0);
		int i = ss.getInt("biao", 2);	//第一次运行，省略biao这个值，就会读出为2
		Log.i("biao", "init biao:" + i);
		// This counter lives in the lsh.san5 preferences, separate from the one the points
		// callbacks use. With the default of 2 and one decrement per launch, the first two
		// launches allow play (2, then 1), the third reads 0 and fails, and later values go
		// negative.
		if(i > 0){			
			canPlay = true;
			Log.i("biao", "init biao222:" + i);
		}
		
		SharedPreferences.Editor editor = ss.edit();
		
		// The counter is decremented on every launch, even when it is already zero or below.
		editor.putInt("biao", i-1);
		
		editor.commit();
		
		
	}
	
	private void openDialog(String str) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("显示");
		builder.setMessage(str + "\n");
		builder.setNegativeButton("确定", null);
		builder.show();
	}
	
	/**
	 * Creates the storage directories and, only when the target zip is missing, copies kof98.mc
	 * and neogeo.zip from the assets; an I/O error is logged and stops the copy.
	 */
	private void init(){	
		
		File dir2 = new File(path2);
		
		if(!dir2.exists())
		{
			dir2.mkdir();
			
		}
		File dir = new File(path);
		
		if(!dir.exists())
		{
			// mkdirs builds the whole nested path, while path2 above is a single level for mkdir.
			dir.mkdirs();				
		}
		
		boolean exists = new File(filename).exists();
		try{
			if(!exists){	//第一次运行，复制kof98.mc
				
				InputStream input = this.getResources().getAssets().open(file2);			
				FileOutputStream output = new FileOutputStream(filename);			
				byte[] buffer = new byte[1024 * 8];
				int size;
				while ((size = input.read(buffer)) > 0)
				{
					output.write(buffer, 0, size);
				}
				output.close();
				input.close();
				
				
				
			// neogeo.zip is copied inside the same branch, so it is written only on the first copy
			// and reuses the 8 KB buffer.
			input = this.getResources().getAssets().open("neogeo.zip");
			output = new FileOutputStream(path + "/" + "neogeo.zip");
			
			while ((size = input.read(buffer)) > 0)
			{
				output.write(buffer, 0, size);
			}
			output.close();
			input.close();
			}
			
			
		}
		catch(IOException e)
		{
			Log.e("em:", e.getMessage());
		}
	}
	
		 /**
		 * 拷贝Assets里面的文件，失败时返回false
		 */
		public boolean copyFiles()
		{   
			String PREFS_NAME = "lsh.san5";
			SharedPreferences ss = getSharedPreferences(PREFS_NAME,0);
			// copyfile is set to 1 only after a full successful extraction, so a failed run
			// extracts the whole archive again next time.
			int i = ss.getInt("copyfile", 0);
			if(i==1){
				return true;
			}
			
			ZipInputStream zis = null;
			BufferedOutputStream dest = null;
			try 
			{
				
				String roms_dir=path2;
				
				InputStream fis=this.getResources().getAssets().open("data13.zip");
				
				zis = new ZipInputStream(new BufferedInputStream(fis));            
	            ZipEntry entry;
	            byte data[] = new byte[BUFFER_SIZE];
	           
	            while ((entry = zis.getNextEntry()) != null) 
	            {
	                if (!entry.isDirectory()) 
	                {
	                	 // Entry names are joined directly onto the storage root, so a nested file
	                	 // needs its directory entry to come earlier in the archive, and that
	                	 // directory is created one level at a time.
	                	 String destFN=roms_dir+File.separator+entry.getName();
                	
	                	 FileOutputStream fos = new FileOutputStream(destFN);
		                 dest = new BufferedOutputStream(fos,BUFFER_SIZE);
		                 int count;
		                 // read returns -1 at the end of the current entry, not of the whole
		                 // archive, so each file gets only its own bytes.
		                 while ((count = zis.read(data,0,BUFFER_SIZE)) != -1) 
		                 {
		                     dest.write(data, 0, count);
		                 }
		                 dest.flush();       
		                 dest.close();
		                
	                }
	                else
	                {
	                	File f=new File(roms_dir+File.separator+entry.getName());
						f.mkdir();
	                }
	            }  
	            zis.close();

				SharedPreferences.Editor editor = ss.edit();
				editor.putInt("copyfile", 1);
				editor.commit();
				}
				catch (Exception e) 
				{		
					e.printStackTrace();
					return false;
				}
				finally
				{
					// These closes cover the paths where an exception left a stream open.
					try { if (dest != null) dest.close(); } catch (IOException e) { }
					try { if (zis != null) zis.close(); } catch (IOException e) { }
				}
				return true;
		}


	/**
	 * The copy runs on whichever thread calls run; the empty message then moves the dismissal and
	 * the launch onto the handler's main-thread looper.
	 */
	public void run() {
		init();
		handler.sendEmptyMessage(0);
	}

	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Every message code leads to the same dismissal and launch.
			progressDialog.dismiss();
			Intent intent = new Intent();
			intent.setClass(Home.this, MainActivity.class);
			startActivity(intent);
		};
	};
	
	@Override
	protected void onDestroy() {
	    super.onDestroy();

	    // 释放AppConnect资源
	    AppConnect.getInstance(this).finalize();
	}
	
	/**
	 * 成功
	 */
	 @Override
	    public void getUpdatePoints(String currencyName, int total) {
		    // points is stored before the threshold check so the start button's message shows the
		    // latest balance.
		    points = total;
	        // Below 10, the free-try counter in lsh.heroes2 decides. With its default of 2, the
	        // first two low-balance answers allow play and later ones refuse it.
	        if(total < 10)
	        {
	        	canPlay = false;
	        	String PREFS_NAME2 = "lsh.heroes2";
	        	SharedPreferences ss = getSharedPreferences(PREFS_NAME2,0);
	    		int i = ss.getInt("biao", 2);
	    		Log.i("biao", "succe biao:" + i);
	    		
	    		if(i > 0){			
	    			canPlay = true;
	    			Log.i("biao", "succe biao:" + i);
	    		}
	    		
	    		SharedPreferences.Editor editor = ss.edit();
	    		
	    		// Each low-balance answer uses up one try, whether or not play was allowed.
	    		editor.putInt("biao", i-1);
	    		
	    		editor.commit();
	        }
	        else
	        	canPlay = true;
	    }

	 /**
	  * 失败
	  */
	    @Override
	    public void getUpdatePointsFailed(String error) {
	        // A failed query is treated like a low balance: only the free-try counter can allow
	        // play.
	        canPlay = false;
	        String PREFS_NAME2 = "lsh.heroes2";
        	SharedPreferences ss = getSharedPreferences(PREFS_NAME2,0);
    		int i = ss.getInt("biao", 2);
    		Log.i("biao", "fail biao:" + i);
    		
    		if(i > 0){			
    			canPlay = true;
    			Log.i("biao", "fail biao:" + i);
    		}
    		
    		SharedPreferences.Editor editor = ss.edit();
    		
    		editor.putInt("biao", i-1);
    		
    		editor.commit();
    		
	    }
}
