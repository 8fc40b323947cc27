/*
 * Shows two cached lists for the current phone number, public notices and personal messages, in
 * one ListView, and lets the user refresh, open, mark read and delete entries. Each list is kept
 * in shared preferences as a JSON string under a key made from a prefix plus the phone number. The
 * tab buttons set the flag field and rebuild the matching adapter from that string. The refresh
 * button sends a GetPublicNotice request carrying the saved code. handleResult then merges the
 * returned items ahead of the cached ones, marks the cached ones read, saves the list and its
 * greatest code, and redisplays it, while each adapter writes its list back to the same key after
 * a tap or a delete.
 */
package com.vallanor.impay.ui.tyb;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.data.NoticeInfo;
import com.vallanor.impay.protocol.NoticeResponse;
import com.vallanor.impay.ui.xinfutong.R;
import com.vallanor.impay.utils.LogUtil;
import com.vallanor.impay.xml.EpaymentXMLData;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.simple.parser.ParseException;

/**
 * 处理系统公告，新消息，删除	及查看功能
 */
public class NoticeManageActivity extends BaseActivity {

	private TextView btn_notice;
	private TextView btn_push;
	private Button btn_add;
	private ListView lv_notice;
	/**
	 * Backing list of the public-notice adapter; it is replaced by a new parse each time the
	 * cached string is found non-blank, so edits made through the adapter reach the cache only
	 * because the adapter writes the whole list back.
	 */
	private ArrayList<NoticeInfo> noticeInfo = new ArrayList<NoticeInfo>();
	/**
	 * Backing list of the personal-message adapter, filled by refresh from the noticeSelf key in
	 * the same way.
	 */
	private ArrayList<NoticeInfo> pushlist = new ArrayList<NoticeInfo>();
	/**
	 * Stays null until a non-blank cache parses; setAdapter(null) then leaves the list empty.
	 * MyAdapter's handlers reset the ListView to this field rather than to themselves, so it has
	 * to be the adapter currently shown.
	 */
	private  MyAdapter adapter;
	/**
	 * Personal-message adapter; the same null rule as adapter applies, and MyPushAdapter's
	 * handlers reset the ListView to it.
	 */
	private MyPushAdapter pushadapter;
	/**
	 * Row position from the last tap or long press, shared by both adapters; the delete dialog
	 * reads it later, when OK is pressed, not when the dialog opens.
	 */
	private int index = 0;
	// 判断是显示系统公告还是新消息,默认显示系统公告
	private String flag = "notice";
	/**
	 * Builds the screen with the public-notice tab as the default and shows the cached public
	 * notices for this phone number before any refresh has been pressed; new data arrives only
	 * through the refresh button and handleResult.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notice_manage);
		initTitle(R.string.title_notice);
		btn_notice = (TextView) findViewById(R.id.btn_notice);
		btn_push = (TextView) findViewById(R.id.btn_push);
		lv_notice = (ListView) findViewById(R.id.lv_notice);
		btn_add = (Button) findViewById(R.id.btn_add);
		// One button serves both tabs; its click handler picks the request from flag.
		btn_add.setText("刷新");
		initNetwork();
		//系统公告
		String noticeStr = mSettings.getString("notice" + payInfo.getPhoneNum(), "");
		if (! StringUtils.isBlank(noticeStr)) {
			NoticeResponse noticeResponse = new NoticeResponse();
			try {
				// A ParseException is only printed, so adapter also stays null when the cached
				// string cannot be parsed.
				noticeResponse.parseResponse(noticeStr);
				noticeInfo = noticeResponse.getList();
				adapter = new MyAdapter(this, noticeInfo);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		lv_notice.setAdapter(adapter);
		// Switching tabs only reloads the selected list from its cache; no request is sent.
		btn_notice.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// flag must change before refreshing because handleResult later reads it to decide
				// which keys the response is merged into.
				flag = "notice";
				btn_notice.setTextColor(getResources().getColor(R.color.FONT_BROWN));
				btn_notice.setBackgroundResource(R.drawable.notice_select);
				btn_push.setTextColor(Color.DKGRAY);
				btn_push.setBackgroundDrawable(null);
				refreshSys();
				
			}
		});
		btn_push.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// From here on a refresh and its response use the noticeSelf and notice_self_code
				// keys instead of notice and notice_code.
				flag = "push";
				btn_push.setTextColor(getResources().getColor(R.color.FONT_BROWN));
				btn_push.setBackgroundResource(R.drawable.notice_select);
				btn_notice.setTextColor(Color.DKGRAY);
				btn_notice.setBackgroundDrawable(null);
				refresh();
			}
		});
		btn_add.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 判断是公告或者新消息
				if (flag.equals("notice")) {
					isRunning = false;
					// Both branches call the same action; they differ only in content_type and in
					// which saved code key they read.
					payInfo.setDoAction("GetPublicNotice");
					AddHashMap("content_type", "1");// 公告信息
					// The saved value is the greatest code from the last saved list; an empty
					// value, on first use or after an empty merged list was saved, is sent as 0
					// instead.
					if (mSettings.getString("notice_code" + payInfo.getPhoneNum(), "").equals("")) {
						// 没有保存过公告编码时传0
						AddHashMap("noticeCode", "0");
					} else {
						AddHashMap("noticeCode", mSettings.getString("notice_code" + payInfo.getPhoneNum(), ""));
					}
					// The reply is handled in handleResult, which branches on flag as it stands
					// when it runs, so a tab switch before then sends the result into the other
					// list.
					startActionForJson(getResources().getString(R.string.msg_wait_to_load), false);
				} else {
					isRunning = false;
					payInfo.setDoAction("GetPublicNotice");
					AddHashMap("content_type", "2");// 新消息
					if (mSettings.getString("notice_self_code" + payInfo.getPhoneNum(), "").equals("")) {
						// 没有保存过公告编码时传0
						AddHashMap("noticeCode", "0");
					} else {
						AddHashMap("noticeCode",
								mSettings.getString("notice_self_code" + payInfo.getPhoneNum(), ""));
					}
					startActionForJson(getResources().getString(R.string.msg_wait_to_load), false);
				}
			}
		});
		
	}
	/**
	 * Reloads personal messages from the noticeSelf cache and shows them; when the cache is blank
	 * or fails to parse, the earlier pushadapter is kept, and that is null until one has been
	 * built.
	 */
	private void refresh(){
		String noticeStr = mSettings.getString("noticeSelf" + payInfo.getPhoneNum(), "");
		if (! StringUtils.isBlank(noticeStr)) {
			NoticeResponse noticeResponse = new NoticeResponse();
			try {
				noticeResponse.parseResponse(noticeStr);
				pushlist = noticeResponse.getList();
				pushadapter = new MyPushAdapter(this, pushlist);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		lv_notice.setAdapter(pushadapter);
	}
	/**
	 * Reloads public notices from the notice cache and shows them, keeping the earlier adapter
	 * under the same blank or failed-parse conditions as refresh.
	 */
	private void refreshSys(){
		String noticeStr = mSettings.getString("notice" + payInfo.getPhoneNum(), "");
		if (! StringUtils.isBlank(noticeStr)) {
			NoticeResponse noticeResponse = new NoticeResponse();
			try {
				noticeResponse.parseResponse(noticeStr);
				noticeInfo = noticeResponse.getList();
				adapter = new MyAdapter(this, noticeInfo);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		lv_notice.setAdapter(adapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Handles a refresh reply for whichever tab flag names, reading the mEXMLData and strException
	 * fields. Only a non-null reply with empty exception text and result value 0000 updates the
	 * cache: response items come first, then every cached item with its tag set to 0. The merged
	 * list is saved as JSON together with its greatest code, which the next refresh sends.
	 */
	@Override
	protected void handleResult(EpaymentXMLData xmlData) {

		if (flag.equals("notice")) { // 公告信息
			// A null reply or any exception text leaves the cache as it was, but refreshSys below
			// still runs and redisplays it.
			if (mEXMLData != null && strException.equals("")) {
				if (mEXMLData.getResultValue() != null
						&& mEXMLData.getResultValue().equals("0000")) {
					// 更新公告信息
					String old_notice = mSettings.getString("notice" + payInfo.getPhoneNum(), "");
					NoticeResponse noticeResponse = new NoticeResponse();
					try {
						// news is taken from the server parse before the same NoticeResponse
						// object is reused to parse the cached string.
						noticeResponse.parseResponse(mEXMLData.getJSONData());
						ArrayList<NoticeInfo> news = noticeResponse.getList();
						if (! StringUtils.isBlank(old_notice)) {
							noticeResponse.parseResponse(old_notice);
							if (noticeResponse.getList() != null) {
								// Every cached item is set to 0, so older items lose any unread
								// mark and only items from this response keep the tag the parser
								// gave them.
								for (int i = 0 ; i < noticeResponse.getList().size(); i++)
									// 已读过的设置为0
									noticeResponse.getList().get(i).setTag(0);
								// Response items stay in front: with 2 new and 3 cached items the
								// saved list has 5 entries, the cached ones at indexes 2 to 4.
								news.addAll(noticeResponse.getList());
							} else {
								news = noticeResponse.getList();
							}
						}
						// 写入值
						if (news != null) {
							// Reached only when news is not null; otherwise neither the list nor
							// the code is written and both keep their old values.
							JSONObject jsonobject = new JSONObject();
							JSONArray array = new JSONArray();
							String noticeCode = "";
							// Builds one JSON object per item and tracks the greatest code; any
							// code passed to Long.parseLong that is not a valid long throws, and
							// the catch below then skips both saves.
							for (int i = 0; i < news.size(); i++) {
								NoticeInfo item = news.get(i);
								JSONObject jobject = new JSONObject();
								jobject.put("noticeContent", item.getContent());
								jobject.put("noticeCode", item.getCode());
								jobject.put("noticeTitle", item.getNoticeTitle());
								if (item.getEffectTime() != null) {
									jobject.put("effectTime",
											item.getEffectTime());
								}
								// 设置已读或未读标识，0未已读，1为未读
						        jobject.put("noticeTag", Integer.toString(item.getTag()));
								array.put(jobject);
								// Logs the running greatest code before this item is compared.
								LogUtil.printError(noticeCode);
								// Codes are compared as numbers, so the kept value is the
								// greatest: among "9", "10" and "5" it ends as "10". An empty
								// merged list leaves it as the empty string, which is still
								// saved; the refresh button then sends 0 for it.
								if(i == 0)
									noticeCode = item.getCode();
								else if (Long.parseLong(item.getCode()) > Long.parseLong(noticeCode))
									noticeCode = item.getCode();
							}
							// 提交当前服务端返回的存在保存值中作为下次请求的服务端公告编码
							// 一旦写如新数据，就保存公告编码。
							mSettings.edit().putString("notice_code" + payInfo.getPhoneNum(), noticeCode).commit();
							// The fixed 0000/success result makes the cached string the same shape
							// as a server reply, so refreshSys and later refreshes parse it with
							// parseResponse.
							jsonobject.put("resultBean", array);
							JSONObject jsonresult = new JSONObject();
							jsonresult.put("resultCode", "0000");
							jsonresult.put("message", "success");
							jsonobject.put("result", jsonresult);
							// commit writes synchronously, so refreshSys below already reads the
							// merged list.
							mSettings.edit().putString("notice" + payInfo.getPhoneNum(),jsonobject.toString()).commit();
							LogUtil.printInfo(jsonobject.toString());
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			// Runs whether or not the reply succeeded, so the public tab always ends up showing
			// the cached list.
			refreshSys();
		} else if (flag.equals("push")) {
			// 新消息
			if (StringUtils.isBlank(mSettings.getString("notice_self_code"
					+ payInfo.getPhoneNum(), ""))
					|| "1.0.0".equals(mSettings.getString("notice_self_code"
							+ payInfo.getPhoneNum(), ""))) {

				// 若是版本更新或第一次登录的时候要设置当前版本公告编码为0;
				mSettings.edit().putString("notice_self_code"
						+ payInfo.getPhoneNum(), "0").commit();
			}
			// Unlike the public branch, the personal list is redisplayed only on the success path,
			// through refresh after the save.
			if (mEXMLData != null && strException.equals("")) {
				if (mEXMLData.getResultValue() != null
						&& mEXMLData.getResultValue().equals("0000")) {
					// 更新公告信息
					String old_notice = mSettings.getString("noticeSelf" + payInfo.getPhoneNum(), "");
					NoticeResponse noticeResponse = new NoticeResponse();
					try {
						// As in the public branch, news is taken from the server parse before the
						// same object parses the cached string.
						noticeResponse.parseResponse(mEXMLData.getJSONData());
						//更新新消息
						ArrayList<NoticeInfo> news = noticeResponse.getList();
						if (!StringUtils.isBlank(old_notice)) {
							noticeResponse.parseResponse(old_notice);
							if (noticeResponse.getList() != null) {
								// Every cached message is set to 0, so older ones lose any unread
								// mark and only those from this response keep their parsed tag.
								for (int i = 0; i < noticeResponse.getList().size(); i++)
									//已读过的设置为0
									noticeResponse.getList().get(i).setTag(0);
								news.addAll(noticeResponse.getList());
							} else {
								news = noticeResponse.getList();
							}
						}
						// 写入值
						if (news != null) {
							JSONObject jsonobject = new JSONObject();
							JSONArray array = new JSONArray();
							String noticeCode = "";
							// Builds the JSON items and the greatest code as in the public branch;
							// a code that is not a valid long throws, and the catch skips every
							// save.
							for (int i = 0; i < news.size(); i++) {
								NoticeInfo item = news.get(i);
								JSONObject jobject = new JSONObject();
								jobject.put("noticeContent", item.getContent());
								jobject.put("noticeCode", item.getCode());
								jobject.put("noticeTitle", item.getNoticeTitle());
								if (item.getEffectTime() != null) {
									jobject.put("effectTime",
											item.getEffectTime());
								}
								// 设置已读或未读标识，0未已读，1为未读
								jobject.put("noticeTag", Integer.toString(item.getTag()));
								array.put(jobject);
								LogUtil.printError(noticeCode);
								// Numeric comparison again: codes "3", "12" and "7" leave "12",
								// which is later sent as noticeCode.
								if (i == 0)
									noticeCode = item.getCode();
								else if (Long.parseLong(item.getCode()) > Long.parseLong(noticeCode))
									noticeCode = item.getCode();
							}
							// 提交当前服务端返回的存在保存值中作为下次请求的服务端公告编码
							// 一旦写如新数据，就保存公告编码。
							mSettings.edit().putString(
									"notice_self_code" + payInfo.getPhoneNum(),
									noticeCode).commit();
							// Same success envelope as the public cache, so refresh can parse it
							// back.
							jsonobject.put("resultBean", array);
							JSONObject jsonresult = new JSONObject();
							jsonresult.put("resultCode", "0000");
							jsonresult.put("message", "success");
							jsonobject.put("result", jsonresult);
							mSettings.edit().putString(
									"noticeSelf" + payInfo.getPhoneNum(),
									jsonobject.toString()).commit();
							LogUtil.printInfo(jsonobject.toString());
							// 获得新消息列表，显示到界面
							refresh();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}

	}

	/**
	 * Lists public notices. A tap on a row's text marks the item read, saves the list and opens
	 * the detail screen; a long press asks for confirmation, deletes the item and saves. Both
	 * paths rewrite the whole list under the notice key, so the cache follows this adapter's list.
	 */
	class MyAdapter extends BaseAdapter {
		/**
		 * Must be an Activity, because getView casts it to inflate rows.
		 */
		private Context context;
		private List<NoticeInfo> arrayList;

		public MyAdapter(Context context, List<NoticeInfo> arrayList) {
			this.context = context;
			this.arrayList = arrayList;
		}

		@Override
		public int getCount() {
			// A null or empty list counts as zero rows, so an adapter over nothing parsed shows
			// nothing.
			return arrayList != null && arrayList.size() > 0 ? arrayList.size()
					: 0;
		}

		@Override
		public Object getItem(int position) {
			return arrayList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Reuses row views through a ViewHolder kept in the row's tag, then refills the text,
		 * time, icon and both listeners for this position.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = ((Activity) context).getLayoutInflater().inflate(
						R.layout.list_item_notice, null);
				viewHolder.icon = (ImageView) convertView
						.findViewById(R.id.icon);
				viewHolder.title = (TextView) convertView
						.findViewById(R.id.tv_notice);
				viewHolder.icon_tv = (TextView) convertView
						.findViewById(R.id.icon_tv);
				viewHolder.icon_time = (TextView) convertView
						.findViewById(R.id.icon_time);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// 复用的行也要记下当前位置
			viewHolder.title.setTag(position);
			NoticeInfo item = arrayList.get(position);
			viewHolder.title.setText(item.getContent());
			viewHolder.icon_tv.setText(item.getNoticeTitle());
			// Only a 14-character time is shown, as characters 4–5, a slash, 6–7, three spaces,
			// 8–9, a colon and 10–11; for example "abcdefghijklmn" becomes "ef/gh   ij:kl".
			if (item.getEffectTime() != null
					&& item.getEffectTime().length() == 14)

				viewHolder.icon_time.setText(item.getEffectTime().substring(4,
						6)
						+ "/"
						+ item.getEffectTime().substring(6, 8)
						+ "   "
						+ item.getEffectTime().substring(8, 10)
						+ ":"
						+ item.getEffectTime().substring(10, 12));
			// A new listener is set on every bind; it reads the position from the view's tag
			// rather than from the captured position.
			viewHolder.title.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					index = (Integer) v.getTag();
					// Marks the tapped item read before saving, so the cached JSON holds tag 0 and
					// the row shows the read icon.
					arrayList.get(index).setTag(0);
					// Resets the ListView to the outer adapter field and notifies it, which
					// redraws the rows with the new icon.
					lv_notice.setAdapter(adapter);
					adapter.notifyDataSetChanged();
					if (arrayList != null) {
						try {
							JSONObject jsonobject = new JSONObject();
							JSONArray array = new JSONArray();
							// Rewrites every item, not only the tapped one, in the same shape
							// handleResult saves.
							for (int i = 0; i < arrayList.size(); i++) {
								NoticeInfo item = arrayList.get(i);
								JSONObject jobject = new JSONObject();
								jobject.put("noticeContent", item.getContent());
								jobject.put("noticeCode", item.getCode());
								jobject.put("noticeTitle", item.getNoticeTitle());
								if (item.getEffectTime() != null) {
									jobject.put("effectTime",
											item.getEffectTime());
								}
								// 设置已读或未读标识，0未已读，1为未读
								jobject.put("noticeTag", Integer.toString(item.getTag()));
								array.put(jobject);
							}
							jsonobject.put("resultBean", array);
							JSONObject jsonresult = new JSONObject();
							jsonresult.put("resultCode", "0000");
							jsonresult.put("message", "success");
							jsonobject.put("result", jsonresult);
							mSettings.edit().putString(
									"notice" + payInfo.getPhoneNum(),
									jsonobject.toString()).commit();
							LogUtil.printInfo(jsonobject.toString());
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					// Opens the detail screen with the tapped item; the cast needs NoticeInfo to
					// implement Serializable, otherwise it throws ClassCastException.
					Intent it = new Intent(NoticeManageActivity.this,
							NoticeAnnounceActivity.class);
					it.putExtra("notice", (Serializable) arrayList.get(index));
					startActivity(it);
				}
			});
			// Returning true consumes the long press, so the tap listener does not also fire.
			viewHolder.title.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					index = (Integer) v.getTag();
					AlertDialog.Builder dialog = new AlertDialog.Builder(
							NoticeManageActivity.this);
					dialog.setTitle(R.string.hint_info).setMessage(
							R.string.hint_delete).setNegativeButton(
							R.string.button_cancel, null).setPositiveButton(
							R.string.button_ok, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// Removes by the shared index field, then redraws and saves
									// the shorter list; no request is sent for the delete.
									arrayList.remove(index);
									lv_notice.setAdapter(adapter);
									adapter.notifyDataSetChanged();
									List<NoticeInfo> noticeList = arrayList;
									try {
										if (noticeList != null) {
											JSONObject jsonobject = new JSONObject();
											JSONArray array = new JSONArray();
											for (int i = 0; i < arrayList
													.size(); i++) {
												NoticeInfo item = arrayList
														.get(i);
												JSONObject jobject = new JSONObject();
												jobject
														.put("noticeContent",
																item
																		.getContent());
												jobject.put("noticeCode", item
														.getCode());
												jobject.put("noticeTitle", item
														.getNoticeTitle());
												if (item.getEffectTime() != null) {
													jobject.put("effectTime",
															item
																	.getEffectTime());
												}
												// 设置已读或未读标识，0未已读，1为未读
												jobject.put("noticeTag", Integer
														.toString(item.getTag()));
												array.put(jobject);
											}

											jsonobject.put("resultBean", array);
											JSONObject jsonresult = new JSONObject();
											jsonresult.put("resultCode", "0000");
											jsonresult.put("message", "success");
											jsonobject
													.put("result", jsonresult);
											mSettings
													.edit()
													.putString(
															"notice"
																	+ payInfo
																			.getPhoneNum(),
															jsonobject
																	.toString())
													.commit();
											LogUtil.printInfo(jsonobject
													.toString());
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							}).show();
					return true;
				}
			});
			// Tag 1 shows the new icon; any other value, including the 0 set on read items, shows
			// the read icon.
			if (item.getTag() == 1) {
				viewHolder.icon.setImageResource(R.drawable.new_notice);
			} else
				viewHolder.icon.setImageResource(R.drawable.read_notice);

			return convertView;
		}

		class ViewHolder {
			ImageView icon;
			TextView title;
			TextView icon_tv;
			TextView icon_time;
		}
	}

	/**
	 * Behaves like MyAdapter for personal messages, except that it saves to the noticeSelf key,
	 * resets the ListView to pushadapter and opens NoticePushAnnounceActivity.
	 */
	class MyPushAdapter extends BaseAdapter {
		/**
		 * Must be an Activity, because getView casts it to inflate rows.
		 */
		private Context context;
		private ArrayList<NoticeInfo> arrayList;

		public MyPushAdapter(Context context, ArrayList<NoticeInfo> arrayList) {
			this.context = context;
			this.arrayList = arrayList;
		}

		@Override
		public int getCount() {
			// A null or empty list counts as zero rows.
			return arrayList != null && arrayList.size() > 0 ? arrayList.size()
					: 0;
		}

		@Override
		public Object getItem(int position) {
			return arrayList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Same ViewHolder reuse as MyAdapter: views are looked up once per inflated row and taken
		 * from its tag afterwards.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = ((Activity) context).getLayoutInflater().inflate(
						R.layout.list_item_notice, null);
				viewHolder.icon = (ImageView) convertView
						.findViewById(R.id.icon);
				viewHolder.title = (TextView) convertView
						.findViewById(R.id.tv_notice);
				viewHolder.icon_tv = (TextView) convertView
						.findViewById(R.id.icon_tv);
				viewHolder.icon_time = (TextView) convertView
						.findViewById(R.id.icon_time);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// 复用的行也要记下当前位置
			viewHolder.title.setTag(position);
			NoticeInfo item = arrayList.get(position);
			viewHolder.title.setText(item.getContent());
			viewHolder.icon_tv.setText(item.getNoticeTitle());
			// Same 14-character time format as MyAdapter; other lengths leave the time view
			// unchanged.
			if (item.getEffectTime() != null
					&& item.getEffectTime().length() == 14)

				viewHolder.icon_time.setText(item.getEffectTime().substring(4,
						6)
						+ "/"
						+ item.getEffectTime().substring(6, 8)
						+ "   "
						+ item.getEffectTime().substring(8, 10)
						+ ":"
						+ item.getEffectTime().substring(10, 12));
			viewHolder.title.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					index = (Integer) v.getTag();

					// Marks the message read before the list is saved back under noticeSelf.
					arrayList.get(index).setTag(0);
					// Resets the ListView to pushadapter and notifies it so the read icon appears.
					lv_notice.setAdapter(pushadapter);
					pushadapter.notifyDataSetChanged();
					if (arrayList != null) {
						try {
							JSONObject jsonobject = new JSONObject();
							JSONArray array = new JSONArray();
							// Rewrites the whole list in the shape handleResult saves for personal
							// messages.
							for (int i = 0; i < arrayList.size(); i++) {
								NoticeInfo item = arrayList.get(i);
								JSONObject jobject = new JSONObject();
								jobject.put("noticeContent", item.getContent());
								jobject.put("noticeCode", item.getCode());
								jobject.put("noticeTitle", item.getNoticeTitle());
								if (item.getEffectTime() != null) {
									jobject.put("effectTime",
											item.getEffectTime());
								}
								// 设置已读或未读标识，0未已读，1为未读
								jobject.put("noticeTag", Integer.toString(item.getTag()));
								array.put(jobject);
							}
							jsonobject.put("resultBean", array);
							JSONObject jsonresult = new JSONObject();
							jsonresult.put("resultCode", "0000");
							jsonresult.put("message", "success");
							jsonobject.put("result", jsonresult);
							mSettings.edit().putString(
									"noticeSelf" + payInfo.getPhoneNum(),
									jsonobject.toString()).commit();
							LogUtil.printInfo(jsonobject.toString());

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					// Opens the personal-message detail screen; the same Serializable cast
					// applies.
					Intent it = new Intent(NoticeManageActivity.this,
							NoticePushAnnounceActivity.class);
					it.putExtra("notice",
							(Serializable) arrayList.get(index));
					startActivity(it);
				}
			});
			// Returning true consumes the long press, so the tap listener does not also fire.
			viewHolder.title.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					index = (Integer) v.getTag();
					AlertDialog.Builder dialog = new AlertDialog.Builder(
							NoticeManageActivity.this);
					dialog.setTitle(R.string.hint_info).setMessage(
							R.string.hint_delete).setNegativeButton(
							R.string.button_cancel, null).setPositiveButton(
							R.string.button_ok, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// Removes by the shared index field and saves the shorter list
									// under noticeSelf; no request is sent.
									arrayList.remove(index);
									lv_notice.setAdapter(pushadapter);
									pushadapter.notifyDataSetChanged();
									ArrayList<NoticeInfo> noticeList = arrayList;
									try {
										if (noticeList != null) {
											JSONObject jsonobject = new JSONObject();
											JSONArray array = new JSONArray();
											for (int i = 0; i < arrayList
													.size(); i++) {
												NoticeInfo item = arrayList
														.get(i);
												JSONObject jobject = new JSONObject();
												jobject
														.put("noticeContent",
																item
																		.getContent());
												jobject.put("noticeCode", item
														.getCode());
												jobject.put("noticeTitle", item
														.getNoticeTitle());
												if (item.getEffectTime() != null) {
													jobject.put("effectTime",
															item
																	.getEffectTime());
												}
												// 设置已读或未读标识，0未已读，1为未读
												jobject.put("noticeTag", Integer
														.toString(item.getTag()));
												array.put(jobject);
											}

											jsonobject.put("resultBean", array);
											JSONObject jsonresult = new JSONObject();
											jsonresult.put("resultCode", "0000");
											jsonresult.put("message", "success");
											jsonobject
													.put("result", jsonresult);
											mSettings
													.edit()
													.putString(
															"noticeSelf"
																	+ payInfo
																			.getPhoneNum(),
															jsonobject
																	.toString())
													.commit();
												
											LogUtil.printInfo(jsonobject
													.toString());
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							}).show();
					return true;
				}
			});
			// Tag 1 shows the new icon; any other value shows the read icon.
			if (item.getTag() == 1) {
				viewHolder.icon.setImageResource(R.drawable.new_notice);
			} else
				viewHolder.icon.setImageResource(R.drawable.read_notice);

			return convertView;
		}

		class ViewHolder {
			ImageView icon;
			TextView title;
			TextView icon_tv;
			TextView icon_time;
		}
	}
}
