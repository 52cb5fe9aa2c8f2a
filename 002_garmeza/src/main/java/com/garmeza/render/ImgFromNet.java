/*
 * Declares fields for a URL, an ImageRender and a background flag, and an AsyncTask subclass that
 * passes the first URL to loadImageFromNetwork on a background thread and receives the result in
 * onPostExecute on the UI thread.
 */
package com.garmeza.render;

import android.graphics.Bitmap;
import android.os.AsyncTask;

public class ImgFromNet {
	
	ImageRender imgrender;
	String url ;
	boolean bgexist ;
	String imageUrl ;
	protected static final String TAG = "ImageDownloadTask";
	
	
	public ImgFromNet(String url_,ImageRender img, boolean bgexist_ ){
		}
	
	private void AsyncTask(){
		
		new ImageDownloadTask().execute(url);
	
	}
	
	private Bitmap loadImageFromNetwork(String BitmapUrl) {
		return null;
	}
	
	
	private class ImageDownloadTask extends AsyncTask<String, Void, Bitmap> {
		 
        @Override
        protected Bitmap doInBackground(String... params) {
       
            return  loadImageFromNetwork(params[0]);
       
        }
        
        @Override
        public void onPostExecute(Bitmap bm) {
      }
        
    }

}
