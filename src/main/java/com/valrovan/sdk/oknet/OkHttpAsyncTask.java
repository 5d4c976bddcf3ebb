/*
 * Runs one BaseRequest as a background HTTP POST and turns the reply into a typed response for a
 * LoginListener. onPreExecute registers the task in the shared httpTaskStack and calls onStart.
 * doInBackground posts and parses, and records any failure in mValroVanException and
 * isNetWorkError. onPostExecute then removes the task and uses those two fields to choose between
 * onSuccess, a retry dialog and onFailure. stopAllHttpTask cancels every registered task at once.
 */
package com.valrovan.sdk.oknet;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.valrovan.sdk.exception.ResponseException;
import com.valrovan.sdk.exception.ServerException;
import com.valrovan.sdk.exception.SdkError;
import com.valrovan.sdk.common.ErrorCodes;
import com.valrovan.sdk.common.ValroVanAsyncTask;
import com.valrovan.sdk.common.LoginListener;
import com.valrovan.sdk.dto.BaseRequest;
import com.valrovan.sdk.dto.BaseResponse;
import com.valrovan.sdk.util.JsonUtil;
import com.valrovan.sdk.util.LogUtil;
import com.valrovan.sdk.util.TextUtil;

import java.util.HashSet;
import java.util.Set;

public class OkHttpAsyncTask<Result extends BaseResponse> extends ValroVanAsyncTask<BaseRequest, Void, Result> {
	/**
	 * 错误重试的次数
	 */
	public static int retryTimesLimit = 2;
	private static final String TAG = OkHttpAsyncTask.class.getSimpleName();

	/**
	 * 网络请求的堆栈 若需要停止全部请求停止掉所有的活动中的网络请求
	 */
	public static Set<OkHttpAsyncTask<?>> httpTaskStack = new HashSet<OkHttpAsyncTask<?>>();
	/**
	 * Type the full body is parsed into on success; the result is cast to Result, so it has to
	 * match Result.
	 */
	Class<?> rspClazz;

	BaseRequest mRequest;
	LoginListener<Result> mResponseListener;
	/**
	 * Reported through onFailure when no later step records a more specific error.
	 */
	SdkError mValroVanException = new SdkError(-99, ErrorCodes.ErrorInfo.requestError);
	boolean isShowNetworkError = true;
	/**
	 * Set true only when doHttpPost throws ServerException; only this flag, with
	 * isShowNetworkError, makes onPostExecute offer the retry dialog.
	 */
	private boolean isNetWorkError = false;

	public OkHttpAsyncTask(LoginListener<Result> listener, Class clazz, Context context) {
		super(context);
		rspClazz = clazz;
		mResponseListener = listener;
	}
	/**
	 *
	 * @param listener 请求回调
	 * @param clazz 请求回调类型
	 * @param context Context
	 * @param isShowNetworkError 是否启用网络错误提示
	 */
	public OkHttpAsyncTask(LoginListener<Result> listener, Class clazz, Context context, boolean isShowNetworkError) {
		super(context);
		this.isShowNetworkError = isShowNetworkError;
		rspClazz = clazz;
		mResponseListener = listener;
	}

	protected String doHttpPost(BaseRequest request)
			throws ServerException, ResponseException {

		String response = null;
		response = OkHttpUtil.getInstance(mContext).doPost(request);
		try {
			// Drops anything after the last closing brace, so "{\"ret\":0}\n" becomes
			// "{\"ret\":0}". A null response throws here and becomes a -101 ResponseException
			// carrying the URL; a body with no brace becomes an empty string.
			response = response.substring(0, response.lastIndexOf("}") + 1);
		} catch (Exception e) {
			throw new ResponseException(-101,
					ErrorCodes.ErrorInfo.responseNullError, request.getApiUrl() + ", "
							+ response, e);
		}

		LogUtil.logger.debug(TAG + "-response", response);

		return response;
	}

	/**
	 * 结束当前网络请求异步任务
	 */
	@Override
	protected void onCancelled() {
		super.onCancelled();

		// Cancelled tasks leave the registry here, because the usual removal is in onPostExecute.
		httpTaskStack.remove(this);

		mValroVanException = new ServerException(-102,
				ErrorCodes.ErrorInfo.cancelAsyncError);
	}

	/**
	 * 开始网络请求的异步任务并且把当前任务异步添加至任务堆栈
	 */
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		httpTaskStack.add(this);
		if (mResponseListener != null) {
			mResponseListener.onStart();
		}
	}

	@Override
	protected Result doInBackground(BaseRequest... request) {
		super.doInBackground(request);
		mRequest = request[0];
		Result response = null;
		String jsonStr = "";

		try {

			jsonStr = doHttpPost(mRequest);

			// This first pass reads only ret and msg to decide the outcome; the body is parsed a
			// second time as rspClazz only on success.
			BaseResponse ret = JsonUtil.getInstance().fromJson(BaseResponse.class, jsonStr);

			// Success needs ret == 0 and a non-empty msg; ret 0 with an empty msg falls through to
			// the generic -99 branch.
			if (ret.ret == 0 && !TextUtil.isEmpty(ret.msg)) {
				response = (Result) JsonUtil.getInstance().fromJson(rspClazz, jsonStr);
				isNetWorkError = false;
				// A task cancelled while parsing returns null, so its data never reaches
				// onSuccess.
				if (isCancelled()) {
					response = null;
				}
			} else if (!TextUtil.isEmpty(ret.msg)) {
				mValroVanException = new ServerException(ret.ret, ret.msg);
				isNetWorkError = false;
			} else {
				mValroVanException = new ResponseException(-99,
						ErrorCodes.ErrorInfo.requestError);
				isNetWorkError = false;
			}

		} catch (ServerException e) {
			e.printStackTrace();
			mValroVanException = e;
			isNetWorkError = true;
		} catch (ResponseException e) {
			mValroVanException = e;
			isNetWorkError = false;
		} catch (Exception e) {
			e.printStackTrace();
			mValroVanException = new ServerException(-99,
					ErrorCodes.ErrorInfo.requestError, mRequest.getApiUrl() + ", "
							+ jsonStr, e);
			isNetWorkError = false;
		}
		return response;
	}

	@Override
	protected void onPostExecute(Result result) {
		super.onPostExecute(result);
		httpTaskStack.remove(this);
		if (result != null) {
			if (mResponseListener != null) {
				mResponseListener.onSuccess(result);
			}
		} else if (result == null && isShowNetworkError && isNetWorkError) {
			new AlertDialog.Builder(mContext).setTitle(ErrorCodes.ErrorInfo.networkErrorTitle)
					.setMessage(ErrorCodes.ErrorInfo.networkErrorMessage)
					.setPositiveButton(ErrorCodes.ErrorInfo.retryText,
							new android.content.DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.cancel();
									try {
										((Activity) mContext).runOnUiThread(new Runnable() {
											@Override
											public void run() {
												execute(mRequest);
											}
										});
									} catch (Exception e) {
										LogUtil.logger.debug(TAG, e.toString());
									}

								}
							})
					.setNegativeButton(ErrorCodes.ErrorInfo.cancelText,
							new android.content.DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.cancel();
									if (mResponseListener != null) {
										mResponseListener
												.onFailure(mValroVanException);
									}
								}

							}).show();
		} else {
			if (mResponseListener != null) {
				mResponseListener.onFailure(mValroVanException);
			}
		}

	}

	/**
	 * cancel(false) does not ask running work to be interrupted, and the set is cleared afterwards
	 * even if a task's onCancelled has not run yet.
	 */
	public static void stopAllHttpTask() {
		for(OkHttpAsyncTask<?> task : httpTaskStack) {
			task.cancel(false);
		}
		httpTaskStack.clear();
	}

}
