/*
 * Adapts an IAsyncTask implementation to Android's AsyncTask. Its doInBackground runs on the
 * worker thread and its onPostExecute then receives the result, with an optional "Loading.."
 * progress dialog shown from construction until that result arrives.
 */
package com.zaltato.client.android.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.zaltato.client.android.interfaces.IAsyncTask;

public class CustomAsyncTask<T> extends AsyncTask<Void, Void, T> {

  IAsyncTask<T> asyncTask = null;
  ProgressDialog progressDialog = null;
  Context context = null;
  boolean showDialog = false;

  public CustomAsyncTask(IAsyncTask<T> asyncTask, Context context, boolean showDialog) {
    this.asyncTask = asyncTask;
    this.context = context;
    this.showDialog = showDialog;
    if (this.showDialog)
      progressDialog = ProgressDialog.show(this.context, "", "Loading..");
  }

  @Override
  protected T doInBackground(Void... params) {
    return asyncTask.doInBackground(params);
  }

  @Override
  protected void onPostExecute(T result) {
    // progressDialog is created only when showDialog is true, so the same flag guards its
    // dismissal.
    if (showDialog)
      progressDialog.dismiss();
    asyncTask.onPostExecute(result);
  }

}
