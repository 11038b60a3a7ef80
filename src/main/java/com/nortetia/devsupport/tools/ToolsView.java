/*
 * Android view helpers for the soft keyboard, for encoding a drawable into image bytes, for
 * layering the theme's touch feedback over a view's background, and for making part of a
 * TextView's text a clickable, coloured, non-underlined link. Each public link overload turns its
 * arguments into start and end indices. It then passes them to one private method that sets the
 * span.
 */
package com.nortetia.devsupport.tools;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.nortetia.devsupport.callbacks.Callback;

import java.io.ByteArrayOutputStream;

public class ToolsView {

	/**
	 * Waits 350 ms on a background thread, then focuses the view and opens the keyboard on the
	 * main thread. showKeyboardNow does the same at once, on the calling thread.
	 */
	public static void showKeyboard(final View view) {
		ToolsThreads.thread(() -> {
			ToolsThreads.sleep(350);
			ToolsThreads.main(() -> {
				view.requestFocus();
				InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
			});
		});
	}

	public static void showKeyboardNow(View view) {
		if (view == null) return;
		view.requestFocus();
		InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
	}

	public static void hideKeyboard(View view) {
		if (view == null) return;
		InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}

	public static byte[] drawableToBytes(Drawable drawable, boolean compress) {
		if (drawable == null) return null;
		Bitmap bitmap;
		try {
			// Any drawable that is not a BitmapDrawable is drawn onto a new ARGB_8888 bitmap at
			// its intrinsic size, or 1 pixel where it has none (-1, e.g. a colour).
			bitmap = ((BitmapDrawable) drawable).getBitmap();
		} catch (ClassCastException e) {
			e.printStackTrace();
			bitmap = Bitmap.createBitmap(Math.max(drawable.getIntrinsicWidth(), 1), Math.max(drawable.getIntrinsicHeight(), 1), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			// The bounds cover the whole canvas, so the drawable fills the new bitmap instead of
			// drawing at whatever bounds it had.
			drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
			drawable.draw(canvas);
		}

		ByteArrayOutputStream stream = new ByteArrayOutputStream();

		// With compress true the result is lossless PNG, which ignores the quality of 100. With
		// false it is JPEG at full quality, which keeps no transparency.
		bitmap.compress(compress ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 100, stream);
		return stream.toByteArray();
	}

	public static Bitmap getBitmap(Drawable drawable) {
		// Only a BitmapDrawable works here. Any other drawable throws ClassCastException, unlike
		// in drawableToBytes.
		return ((BitmapDrawable) drawable).getBitmap();
	}

	public static Bitmap getBitmap(int resource) {
		return getBitmap(ToolsResources.getDrawable(resource));
	}

	public static void setClickableBackground(View view) {
		int[] attrs = new int[]{android.R.attr.selectableItemBackground};
		// The attribute is resolved from the theme of the view's context. The drawable must be
		// read before recycle hands the array back.
		TypedArray typedArray = view.getContext().obtainStyledAttributes(attrs);
		Drawable drawable = typedArray.getDrawable(0);
		typedArray.recycle();

		// The feedback drawable is layered above the existing background, or above a transparent
		// one, so the original look stays under the touch effect.
		Drawable[] drawables = {view.getBackground() != null ? view.getBackground() : new ColorDrawable(Color.TRANSPARENT), drawable};
		ToolsView.setBackground(view, new LayerDrawable(drawables));
	}

	public static void setBackground(View view, Drawable drawable) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
			view.setBackground(drawable);
		else view.setBackgroundDrawable(drawable);
	}

	public static void toClickableLink(TextView textView, String text, int color, Callback onClick) {
		if (textView != null && text != null)
			toClickableLink(textView, text, 0, text.length(), color, onClick);
	}

	public static void toClickableLink(TextView textView, String text, String linkPart, int color, Callback onClick) {
		if (textView == null || text == null || linkPart == null || !text.contains(linkPart)) return;
		// Only the first occurrence becomes the link. For example, text "Read terms" with linkPart
		// "terms" gives start 5 and an exclusive end of 10.
		int start = text.indexOf(linkPart);
		if (start == -1) return;
		int end = start + linkPart.length();
		toClickableLink(textView, text, start, end, color, onClick);
	}

	public static void toClickableLink(TextView textView, String text, String start, String end, int color, Callback onClick) {
		if (textView == null || text == null || start == null || end == null || (!text.contains(start) && !text.contains(end)))
			return;
		int startPos = text.indexOf(start);
		// The span runs from the first start to the last end, and endPos + 1 takes in only the
		// first character of end. For example, "see [here]" with "[" and "]" gives 4 to 10,
		// covering "[here]".
		int endPos = text.lastIndexOf(end);
		if (startPos == -1 || endPos == -1) return;
		toClickableLink(textView, text, startPos, endPos + 1, color, onClick);
	}

	private static void toClickableLink(final TextView textView, String text, int start, int end, int color, final Callback onClick) {
		// SPANNABLE makes getText return a Spannable for the cast below, and LinkMovementMethod is
		// what delivers taps to the ClickableSpan.
		textView.setText(text, TextView.BufferType.SPANNABLE);
		textView.setMovementMethod(LinkMovementMethod.getInstance());
		Spannable spans = (Spannable) textView.getText();
		ClickableSpan clickableSpan = new ClickableSpan() {
			@Override
			public void onClick(View widget) {
				if (onClick != null)
					onClick.callback();
			}

			@Override
			public void updateDrawState(TextPaint ds) {
				ds.setUnderlineText(false);
				// color is a colour resource id, resolved against the TextView's context each time
				// the span is drawn.
				ds.setColor(ContextCompat.getColor(textView.getContext(), color));
			}
		};
		spans.setSpan(clickableSpan, start, end, 0);
	}
}
