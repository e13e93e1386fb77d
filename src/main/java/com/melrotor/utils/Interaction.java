/*
 * Wraps one reusable ProgressDialog and an AlertDialog builder for a given Context. After most
 * dialogs are shown, it passes their view tree to Utils.setDialogText, which sets a font from the
 * app's assets on every TextView inside. The two confirm dialogs act on other screens through
 * static activity references, so those references must be set before the user taps the positive
 * button.
 */
package com.melrotor.utils;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import com.melrotor.atv.CommentActivity;
import com.melrotor.atv.FavoriteActivity;
import com.melrotor.atv.PostCommentActivity;

public class Interaction {
	public Context context;
	public ProgressDialog pd;
	public AlertDialog.Builder bd;
	public Interaction(Context context){
		this.context = context;
		pd = new ProgressDialog(this.context);
		bd = new AlertDialog.Builder(this.context);
	}
	/**
	 * Only the shared progress dialog gets the listener, and it runs when a cancelable loading
	 * dialog is cancelled by the user.
	 */
	public void setCancelListener(DialogInterface.OnCancelListener listener){
		if(pd != null){
			pd.setOnCancelListener(listener);
		}
	}
	/**
	 * 显示加载提示框
	 * @param title
	 * @param content
	 */
	public void showLoading(String title,String content){
		pd.setTitle(title);
		pd.setMessage(content);
		pd.setCancelable(false);
		pd.show();
		Utils.setDialogText(pd.getWindow().getDecorView());
	}
	/**
	 * Same as the two-argument form, which is never cancelable, but lets the caller decide whether
	 * the back key can dismiss it.
	 */
	public void showLoading(String title,String content,Boolean cancelable){
		pd.setTitle(title);
		pd.setMessage(content);
		pd.setCancelable(cancelable);
		pd.show();
		Utils.setDialogText(pd.getWindow().getDecorView());
	}
	/**
	 * 修改加载框
	 * @param title
	 * @param content
	 */
	public void setLoading(String title, String content){
		if(pd != null){
			pd.setTitle(title);
			pd.setMessage(content);
			pd.show();
		} 
		else {
			// The fallback dialog is cancelable, unlike the one from the two-argument showLoading.
			pd = new ProgressDialog(context);
			pd.setTitle(title);
			pd.setMessage(content);
			pd.setCancelable(true);
			pd.show();
		}
		Utils.setDialogText(pd.getWindow().getDecorView());
	}
	
	/**
	 * 显示进度条
	 * @param title
	 * @param content
	 */
	public void showProgress(String title,String content){
		pd.setTitle(title);
		pd.setMessage(content);
		// Switches the shared dialog from a spinner to a determinate horizontal bar, so the caller
		// can set its progress.
		pd.setIndeterminate(false);
		pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		pd.setCancelable(false);
		pd.show();
		Utils.setDialogText(pd.getWindow().getDecorView());
	}

	/**
	 * 显示警告
	 * @param text
	 */
	public void alert(String text){
		// A fresh builder each time, so the message and buttons from an earlier alert or confirm
		// do not carry over.
		bd = new AlertDialog.Builder(context);
		bd.setMessage(text);
		bd.setPositiveButton("جەزىملەشتۈرۈش", null);
		Utils.setDialogText(bd.show().getWindow().getDecorView());
	}
	/**
	 * 显示Toast
	 * @param text
	 */
	public void toast(String text){
		 Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}
	/**
	 * 隐藏加载框
	 */
	public void hide(){
		if(pd != null){
			// hide() keeps the dialog attached, so the same pd can be shown again by the next
			// showLoading.
			pd.hide();
		}
	}
	public void favoriteConfirm(String text){
		bd = new AlertDialog.Builder(context);
		bd.setMessage(text);
		bd.setPositiveButton("جەزىملەشتۈرۈش", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Needs FavoriteActivity.f to be set; the deletion itself is done by that
				// instance.
				FavoriteActivity.f.deleteItem();
			}
		});
		bd.setNegativeButton("بىكار قىلىش", null);
		bd.show();
	}
	public void commentConfirm(){
		bd = new AlertDialog.Builder(context);
		bd.setMessage("\u0645\u06d5\u0634\u062e\u06c7\u0644\u0627\u062a\u0649\u06ad\u0649\u0632 \u0626\u0648\u06ad\u06c7\u0634\u0644\u06c7\u0642 \u0628\u0648\u0644\u062f\u0649");
		bd.setPositiveButton("جەزىملەشتۈرۈش", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// PostCommentActivity.p is finished without a check, and CommentActivity.c only
				// when it is set, closing both screens once the message is acknowledged.
				PostCommentActivity.p.finish();
				if(CommentActivity.c != null){
					CommentActivity.c.finish();
				}
			}
		});
		bd.show();
	}
}
