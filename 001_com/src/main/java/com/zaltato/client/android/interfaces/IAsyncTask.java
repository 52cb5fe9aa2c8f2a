/*
 * Splits work into a background step that produces a result and a completion callback that
 * consumes it.
 */
package com.zaltato.client.android.interfaces;

public interface IAsyncTask<T> {
	
	public void onPostExecute(T result);
	
	public T doInBackground(Void... params);

}
