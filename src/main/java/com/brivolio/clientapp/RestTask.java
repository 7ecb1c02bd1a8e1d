/*
 * Runs a RestClient request off the main thread and packs the client's response body and status
 * code into a RestResponse, with an optional ProgressBar shown while it runs. The caller passes
 * the client and the RequestMethod as the two execute arguments. Calling setProgressBar before
 * execute lets onPreExecute show the bar and onPostExecute hide it.
 */
package com.brivolio.clientapp;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ProgressBar;

public class RestTask extends AsyncTask<Object, Void, RestResponse> {

    private Context mContext;
    private ProgressBar mProgressBar;

    @Override
    protected void onProgressUpdate(Void... values) {
        super.onProgressUpdate(values);
    }

    public RestTask(Context ctx) {
        mContext = ctx;
        mProgressBar = null;
    }

    public void setProgressBar(ProgressBar progressBar) {
        mProgressBar = progressBar;
    }

    @Override
    protected void onPreExecute() {
        if (mProgressBar != null)
            mProgressBar.setVisibility(View.VISIBLE);
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(RestResponse result) {
        if (mProgressBar != null)
            mProgressBar.setVisibility(View.INVISIBLE);
        super.onPostExecute(result);
    }

    @Override
    protected RestResponse doInBackground(Object... params) {
        RestResponse response = new RestResponse();
        // params must hold the RestClient at index 0 and the RequestMethod at index 1; any other
        // order fails these casts.
        RestClient restClient = (RestClient) params[0];
        RequestMethod requestType = (RequestMethod) params[1];

        try {
            restClient.Execute(requestType);
        } catch (Exception e) {
            e.printStackTrace();
        }

        response.mResponse = restClient.getResponse();
        response.mCode = restClient.getResponseCode();

        return response;
    }
}
