/*
 * Runs as a one-shot background job that posts the given form parameters to the recommendation URL
 * and buffers the UTF-8 reply. It turns the reply into shortcut entries and rebuilds the Favorites
 * provider table from them. The callback hears of the start, each progress percentage, the final
 * list or an error. run drives the flow: cancel check, POST, streamed read, then parseData.
 * parseData copies start counts out of existing rows before deleting every row, then inserts the
 * recommended entries, each after a synchronous icon download, followed by the saved added
 * entries. When run ends, callback and context are cleared, so an instance is not reusable.
 */
package com.dorletec.tv.launcher.recommend;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;

import com.rui.launcher.common.utils.JsonUtils;
import com.dorletec.tv.launcher.DialogPopView;
import com.dorletec.tv.launcher.add.AddDataModel;
import com.dorletec.tv.launcher.data.LauncherSettings;
import com.dorletec.tv.launcher.data.TvWorkspaceCallback;
import com.dorletec.tv.launcher.shortcut.TVShortcutInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecommendLoadTask implements Runnable {

	private TvWorkspaceCallback callback;
	private ArrayList<NameValuePair> values;
	private Context context;
	/**
	 * Held in fields rather than locals so that cancel, called from another thread, can close the
	 * streams while run is reading them.
	 */
	private InputStream is;
	private ByteArrayOutputStream os;
	public static final String DIRECTION = "direction";
	public static final String URL = "http://recommend.example/client/recapp_tv.html";
	public static final String URL_ICON = "http://bcs.duapp.com/recicons/";
	public static final String CATEOGORY_CODE = "categoryCode";
	public static final String STARTID = "startid";
	public static final String LICENSE = "license";
	public static final String LANGUAGE = "language";
	public static final String POSITION = "position";
	public static final String TYPE = "type";
	public static final String[] cagegoryArray = {"10408", "10401", "10403","102" };
	private boolean isCancel;
	/**
	 * Sets the flag that run checks before the request and before reading the body; closing the
	 * streams can also end a read in progress, which then lands in the IOException branch of run.
	 */
	public void cancel() {
		isCancel = true;
		closeStream();
	}
	
	

	public RecommendLoadTask(TvWorkspaceCallback callback, Context context,
			ArrayList<NameValuePair> values) {
		this.context = context;
		this.values = values;
		this.callback = callback;
	}
	/**
	 * Closes whichever streams are set without clearing the fields, so both cancel and the finally
	 * block in run may close the same stream; close failures are only printed.
	 */
	private void closeStream() {
		if(is != null) {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}catch (Exception e) {
			}
		}
		if(os != null) {
			try {
				os.close();
			}catch (IOException e) {
				e.printStackTrace();
			}catch (Exception e) {
			}
		}
		
	
	}


	/**
	 * A cancelled task still reports through loadErrorFormNetwork, so a listener gets exactly one
	 * terminal call whether the task was cancelled or failed.
	 */
	private boolean checkCancel() {
		if(isCancel) {
			if(callback != null) {
				callback.loadErrorFormNetwork(new Exception("load task cancel"), context);
			}
			return true;
		}
		return false;
	}

	public void run() {
		System.out.println(" RecommendLOadtask-->run()");
		if (checkCancel()) {
			return;
		}
		if (callback != null) {
			callback.loadStartFormNetwork(context);
		}

		HttpClient httpClient = CustomerHttpClient.getHttpClient();
		HttpPost httpPost = new HttpPost(URL);
		List<NameValuePair> formparams = new ArrayList<NameValuePair>();
		// Copies the caller's list so the request is built from a snapshot of the parameters.
		formparams.addAll(values);
		HttpEntity resqustEntity;
		try {
			resqustEntity = new UrlEncodedFormEntity(formparams, HTTP.UTF_8);
			httpPost.setEntity(resqustEntity);
			try {
				HttpResponse response = httpClient.execute(httpPost);
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					HttpEntity resEntity = response.getEntity();
					long totalSize = resEntity.getContentLength();
					// Second cancel point, after the status line has arrived but before any body
					// bytes are read.
					if (checkCancel()) {
						return;
					}
					// 开始下载
					is = resEntity.getContent();
					os = new ByteArrayOutputStream();
					long alreadyDownLoadSize = 0;
					byte[] buff = new byte[8192];
					int len = 0;
					try {
						while ((len = is.read(buff)) != -1) {
							os.write(buff, 0, len);
							alreadyDownLoadSize += len;
							// an unknown length (-1) gives no percentage
							if (callback != null && totalSize > 0) {
								// The multiplication is done in long before dividing, e.g. 8192
								// bytes of a 20000-byte body gives 819200 / 20000 = 40 percent.
								int percent = (int) (alreadyDownLoadSize * 100 / totalSize);
								callback.loadPositionFormNetwork(percent,
										context);
							}
						}
						os.flush();
					} catch (IOException e) {
						// If the read failed because cancel closed the stream, checkCancel already
						// sent the cancel error, so the IOException itself is not reported a
						// second time.
						if (!checkCancel()) {
							if (callback != null) {
								callback.loadErrorFormNetwork(e, context);
							}
						}
						return;
					}
					// The buffered bytes are always decoded as UTF-8, whatever charset the
					// response declares.
					String jsonString = os.toString(HTTP.UTF_8);
					ArrayList<TVShortcutInfo> list = null;
					try {
						// parseData also does the provider writes and one icon download per entry
						// on this thread, so loadEndFormNetwork is called only after the table has
						// been rebuilt.
						list = parseData(jsonString);
						if (callback != null) {
							callback.loadEndFormNetwork(list, context);
						}
					} catch (JSONException e) {
						if (callback != null) {
							callback.loadErrorFormNetwork(e, context);
						}
						e.printStackTrace();
						return;
					}
				} else {
					// 网络响应请求错误
					if (callback != null) {
						callback.loadErrorFormNetwork(
								new Exception("response state code -->"
										+ response.getStatusLine()
												.getStatusCode()), context);
					}
				}
			} catch (ClientProtocolException e) {
				httpPost.abort();
				if (callback != null) {
					callback.loadErrorFormNetwork(e, context);
				}
				e.printStackTrace();
			} catch (IOException e) {
				httpPost.abort();
				if (callback != null) {
					callback.loadErrorFormNetwork(e, context);
				}
				e.printStackTrace();
			}
		} catch (UnsupportedEncodingException e1) {
			if (callback != null) {
				callback.loadErrorFormNetwork(e1, context);
			}
			e1.printStackTrace();
		} finally {
			// Runs on every path, including success, so the connection is released; release then
			// drops the callback and context for good.
			httpPost.abort();
			closeStream();
			release();
		}
		
		
	}

	private void release() {
		callback = null;
		context = null;
	}

	/**
	 * Besides parsing, this rewrites the provider table and needs a non-null context, so it only
	 * works before run's finally block calls release.
	 */
	public ArrayList<TVShortcutInfo> parseData(String result)
			throws JSONException {
		if (result == null) {
			return null;
		}
		JSONObject rootObject = new JSONObject(result);
		// getString returns the "message" value as text, and that text is parsed again, so the
		// field may hold either a nested object or a JSON string.
		JSONObject messageObject = new JSONObject(
				rootObject.getString("message"));
		boolean hasNewVersion = JsonUtils.getJsonBoolean(messageObject,
				"hasNewVersion");
		String respone = JsonUtils.getJsonString(messageObject, "updateStrInfo");
		ArrayList<TVShortcutInfo> list = new ArrayList<TVShortcutInfo>();
		// When hasNewVersion is false or updateStrInfo is missing, the list stays empty, yet the
		// code below still deletes every row and restores only the saved added entries.
		if(hasNewVersion ) {
			if(respone != null) {
				JSONObject recomApp = new JSONObject(respone);
				JSONArray appsArray = recomApp.getJSONArray("recAppsInfo");
				int length = appsArray.length();
				for (int i = 0; i < length; i++) {
					JSONObject app = appsArray.getJSONObject(i);
					TVShortcutInfo downloadAppInfo = new TVShortcutInfo();
					// getInt and getString throw on a missing or mistyped key, so every field read
					// here is required; intent and webUrl have their own try blocks and are
					// optional.
					try {
						downloadAppInfo.id = app.getInt("id");
						downloadAppInfo.isDownload = false;
						downloadAppInfo.className = app.getString("className");
						downloadAppInfo.packageName = app.getString("packageName");
						downloadAppInfo.categoryCode = app.getInt("classify_index");
						downloadAppInfo.apkDownloadUrl = app.getString("downloadURL");
						downloadAppInfo.iconResId = -1;
						downloadAppInfo.setTitle(app.getString("title"));
						downloadAppInfo.description = app.getString("describe");
						// Install state is worked out on the device, not taken from the server.
						downloadAppInfo.isInstall = isInstall(context, downloadAppInfo);
						downloadAppInfo.iconType = app.getInt("iconType");
						downloadAppInfo.iconFrom = LauncherSettings.Favorites.ICON_FROM_NETWORK;
						// With a custom icon type, the "customIcon" value is a full URL; otherwise
						// "iconName" is a file name that downloadIcon appends to URL_ICON.
						if (downloadAppInfo.iconType == LauncherSettings.Favorites.ICON_TYPE_CUSTOM) {
							downloadAppInfo.iconDownloadUrl = app.getString("customIcon");
						} else {
							downloadAppInfo.iconDownloadUrl = app.getString("iconName");
						}
						try {
							downloadAppInfo.intent = Intent.parseUri(app.getString("intent"), 0);
						}catch (Exception e) {
						}
						 try{
	                        downloadAppInfo.webUrl= app.getString("webUrl");
	                     }catch (Exception e) {
	                	 
	                    }
					} catch (Exception e) {
						e.printStackTrace();
						// an entry without a required field is not stored
						continue;
					}
					// Drops entries whose package is in the set returned by
					// DialogPopView.getDeleteSCIPackageName.
					if(!DialogPopView.getDeleteSCIPackageName(context).contains(downloadAppInfo.packageName)) {
						list.add(downloadAppInfo);
					}
				}
			}
		}
		
		ArrayList<TVShortcutInfo> addList = AddDataModel
				.getSavedAddList2(context);
		// the counts of the added ones are read before updateDB deletes their rows
		updateStartCount(addList);
		updateDB(list);
		updateDBForAdded(list, addList);
		return list;
	}

	/**
	 * Start counts are read into the entries first because deleteAllFromDB removes the rows they
	 * come from; the inserts then write the counts back.
	 */
	private void updateDB(ArrayList<TVShortcutInfo> list) {
		updateStartCount(list);
		deleteAllFromDB();
		for(TVShortcutInfo info : list) {
			insertIntoDatabase(info);
		}
	}

	private void updateDBForAdded(ArrayList<TVShortcutInfo> list,
			ArrayList<TVShortcutInfo> addList) {
		// Added entries go into the table after the recommended ones and are appended to the
		// returned list, so they come last.
		for (TVShortcutInfo info : addList) {
			insertIntoDatabase2(info);
			list.add(info);
		}
	}

	private void updateStartCount(ArrayList<TVShortcutInfo> list) {
		ContentResolver cr = context.getContentResolver();
		Cursor cursor = null;
		try {
			for(TVShortcutInfo info : list) {
				// close the cursor of the previous item before querying the next one
				if(cursor != null) {
					cursor.close();
					cursor = null;
				}
				// Only the first matching row is used; if none matches, startCount keeps the value
				// already on the entry.
				cursor = cr.query(LauncherSettings.Favorites.CONTENT_URI, new String[]{"startCount"}, "packageName = ?", new String[]{info.packageName}, null);
				if(cursor.moveToNext()) {
					info.startCount = cursor.getInt(0);
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
		}finally {
			if(cursor != null) {
				cursor.close();
			}
		}
		
	}

	private void deleteAllFromDB() {
		ContentResolver cr = context.getContentResolver();
		// Null selection deletes every Favorites row, not just the recommended ones.
		cr.delete(LauncherSettings.Favorites.CONTENT_URI, null, null);
		
	}



	private void insertIntoDatabase(TVShortcutInfo info) {
		ContentResolver cr = context.getContentResolver();
        ContentValues values = new ContentValues();
        values.put("packageName", info.packageName);
        values.put("className", info.className);
        if (info.intent != null) {
            values.put("intent", info.intent.toUri(0));
        }
        values.put("categoryCode", info.categoryCode);
        values.put("isInstall", info.isInstall);
        values.put("isDownload", info.isDownload);
        
        values.put("iconType", info.iconType);
        values.put("iconFrom", LauncherSettings.Favorites.ICON_FROM_NETWORK);
        values.put("apkDownloadUrl", info.apkDownloadUrl);
        values.put("title", info.getTitle());
        values.put("iconResID", -1);
        values.put("iconDownloadUrl", info.iconDownloadUrl);
        values.put("description", info.description);
        // A blocking network fetch for each entry; a null result means the row has no stored icon
        // data.
        byte[] data = downloadIcon(info);
		if(data != null) {
			// Overrides the ICON_FROM_NETWORK value put above, so iconFrom tells whether the icon
			// bytes are stored in iconCustom.
			values.put("iconFrom", LauncherSettings.Favorites.ICON_FROM_DB);
		}
        values.put("iconCustom", data);
        values.put("webUrl", info.webUrl);
        values.put("startCount", info.startCount);
        Uri result = cr.insert(LauncherSettings.Favorites.getContentUri(), values);
        // The server id set in parseData is replaced by the new row id taken from the insert URI.
        long id = ContentUris.parseId(result);
        info.id = id;
		
	}
	
	
	/**
	 * Every failure, including a non-200 status or a missing entity, is caught and turned into a
	 * null return, so callers only test for null.
	 */
	public static byte[] downloadIcon(TVShortcutInfo info) {
		HttpClient client = CustomerHttpClient.getHttpClient();
		String url = "";
		if (info.iconType == LauncherSettings.Favorites.ICON_TYPE_CUSTOM) {
			url = info.iconDownloadUrl;
		} else {
			url = URL_ICON + info.iconDownloadUrl;
		}
		HttpGet get = new HttpGet(url);
		InputStream is = null;
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		try {
			HttpResponse response = client.execute(get);
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				HttpEntity entity = response.getEntity();
				if(entity != null) {
					is = entity.getContent();
					int len = 0;
					byte[] buff = new byte[8192];
					while((len = is.read(buff)) != -1) {
						os.write(buff, 0, len);
					}
					os.flush();
					return os.toByteArray();
				}else {
					// These internal throws exist only to reach the catch block below and the null
					// return.
					throw new IOException("get entity null");
				}
			}else {
				throw new IOException("get response statuscode not ok");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (os != null) {
				try {
					os.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			get.abort();
		}
		return null;
	}
	
    private boolean isInstall(Context context, TVShortcutInfo info) {
		PackageManager packageManager = context.getPackageManager();
		boolean bIsPkgExist = false;
	    try {
	    	// getPackageInfo throws when the package is absent; any exception counts as not
	    	// installed.
	    	packageManager.getPackageInfo(info.packageName, 0);
	        bIsPkgExist = true;
	      } catch (Exception e) {
	        e.printStackTrace();
	      }
		return bIsPkgExist;
	}

	/**
	 * Same columns as insertIntoDatabase, but with no icon download: iconFrom is ICON_FROM_APK and
	 * iconCustom is left unset.
	 */
	private void insertIntoDatabase2(TVShortcutInfo info) {
		ContentResolver cr = context.getContentResolver();
	        ContentValues values = new ContentValues();
	        values.put("packageName", info.packageName);
	        values.put("className", info.className);
	        if (info.intent != null) {
	            values.put("intent", info.intent.toUri(0));
	        }
	        values.put("categoryCode", info.categoryCode);
	        values.put("isInstall", info.isInstall);
	        values.put("isDownload", info.isDownload);
	        values.put("iconType", info.iconType);
	        values.put("iconFrom", LauncherSettings.Favorites.ICON_FROM_APK);
	        values.put("apkDownloadUrl", info.apkDownloadUrl);
	        values.put("title", info.getTitle());
	        values.put("iconResID", -1);
	        values.put("iconDownloadUrl", info.iconDownloadUrl);
	        values.put("description", info.description);
	        values.put("webUrl", info.webUrl);
	        values.put("startCount", info.startCount);
	        Uri result = cr.insert(LauncherSettings.Favorites.getContentUri(), values);
	        long id = ContentUris.parseId(result);
	        info.id = id;
		
	}


}
