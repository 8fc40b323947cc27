/*
 * Runs one HTTP request off the main thread, shows a progress dialog while it runs, and hands the
 * response text to an ICallback on the main thread. Both constructors set the URL, the dialog text
 * and the callback. The data-map constructor also picks GET or POST, while the Task constructor
 * keeps the default POST and takes its context and fallback parameters from the Task. A null
 * result shows a network-failure toast instead of calling the callback.
 */
package com.vallanor.impay.laterpay;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.vallanor.impay.ui.xinfutong.R;

import java.util.HashMap;

public class GeneralAsyncTask extends AsyncTask<Object, Object, Object>
{
	public enum TASKTYPE
	{
		POST, GET;
	}

	// 为外部提供接口
	public interface ICallback
	{
		public void onCallback(String content);
	}

	private String result = "";
	private Context con;
	private ProgressDialog pd;
	private String url;
	private Task ts;
	/**
	 * Form fields for POST. The first constructor replaces null with an empty map, so the Task
	 * parameters are used only while this stays null, as it does with the Task constructor.
	 */
	private HashMap map;
	private ICallback mICallback = null;

	// 默认是显示progress的，当不显示progress的时候，本值可以设为true
	private boolean hidePd = false;

	private TASKTYPE type = TASKTYPE.POST;

	public void setContext(Context mCon)
	{
		this.con = mCon;
	}

	public void setTaskUrl(String mUrl)
	{
		this.url = mUrl;
	}

	public void setTask(Task mTs)
	{
		this.ts = mTs;
	}

	public void setDataMap(HashMap t)
	{
		this.map = t;
	}

	/**
	 * Must be called before execute, because onPreExecute and onPostExecute both read this flag to
	 * decide whether to show and dismiss the dialog.
	 */
	public void setTaskHideProgressDialog(boolean hide)
	{
		this.hidePd = hide;
	}

	public void cancel()
	{
		this.cancel(true);
	}

	public GeneralAsyncTask(Context con, TASKTYPE type, HashMap dataMap,
			String mUrl, String tip, ICallback iCallback)
	{
		this.url = mUrl;
		this.con = con;
		this.type = type;
		if (dataMap == null)
			this.map = new HashMap();
		else
			this.map = dataMap;

		pd = new ProgressDialog(this.con);
		pd.setTitle(con.getString(R.string.text_prompt));
		pd.setMessage(tip);

		mICallback = iCallback;
	}

	public GeneralAsyncTask(Task mTs, String mUrl, String tip,
			ICallback iCallback)
	{
		this.ts = mTs;
		this.url = mUrl;
		this.con = mTs.getContext();
		pd = new ProgressDialog(this.con);
		pd.setTitle(con.getString(R.string.text_prompt));
		pd.setMessage(tip);
		mICallback = iCallback;
	}

	public String getResult()
	{
		return result;
	}

	@Override
	protected void onPreExecute()
	{
		if (!this.hidePd)
		{
			pd.show();
		}

		super.onPreExecute();
	}

	@Override
	protected Object doInBackground(Object... params)
	{
		// GET ignores both the map and the Task parameters and sends only the URL.
		if (this.type == TASKTYPE.POST)
		{
			if (map != null)
			{
				result = HttpClientManager.getInstance().httpDoPost(url, map);
			} else if (ts != null && ts.getTaskParam() != null)
			{
				result = HttpClientManager.getInstance().httpDoPost(url,
						ts.getTaskParam());
			}
		} else if (this.type == TASKTYPE.GET)
		{
			result = HttpClientManager.getInstance().httpDoGet(url);
		}

		return result;
	}

	@Override
	protected void onPostExecute(Object result)
	{
		if (!this.hidePd)
		{
			pd.dismiss();
		}		
		
		// If neither POST source was available, result stays the empty string it started as, so
		// the callback receives an empty string rather than the toast being shown.
		if (result == null)
		{
			Toast.makeText(con, con.getString(R.string.network_fail_prompt),
					Toast.LENGTH_LONG).show();
		} 
		
		else
		{
			if (mICallback != null)
			{
				mICallback.onCallback(result + "");
			}
		}

		super.onPostExecute(result);
	}

}
