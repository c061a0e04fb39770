/*
 * Lays ImageSpans over known bracketed emoji names, adds URL choice spans for chat text, and
 * rewrites numeric @-mentions in ordinary rooms to display names. The spans sit over the unchanged
 * characters, so the text itself keeps its names and links.
 */
package org.rennenix.mixun.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.util.Patterns;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.rennenix.mixun.api.AppState;
import org.rennenix.mixun.config.DatabaseManager;
import org.rennenix.mixun.plugin2.EmojiManager;

/**
 * 把文字中的表情名 "[微笑]" 换成表情图片, 聊天内容中的网址可点击
 */
public class EmojiParser {

	/** 表情类型, 见 DefaultSmileys.getType() */
	private static final int SMILEY_TYPE = 1;
	/**
	 * Matches brackets with no bracket inside, such as "[微笑]"; in "[[a]" only "[a]" matches.
	 */
	private static final Pattern EMOJI_PATTERN = Pattern.compile("\\[[^\\[\\]]+\\]");
	private static final Pattern MENTION_PATTERN = Pattern.compile("\\@[\\d]{1,6}\\s");

	private EmojiParser() {
	}

	/**
	 * 输入框用: 只替换表情
	 */
	public static SpannableString parse(CharSequence text) {
		SpannableString spannable = new SpannableString(text);
		setEmojiSpans(spannable, AppState.getInstance().getContext());
		return spannable;
	}

	/**
	 * 聊天内容用: 替换表情, 网址点击后可在浏览器中打开或复制
	 */
	public static SpannableStringBuilder parse(CharSequence text, Context context) {
		SpannableStringBuilder builder = new SpannableStringBuilder(text);
		setEmojiSpans(builder, context);
		// Matching runs on the original text; its offsets still fit the builder because spans do
		// not change the characters.
		Matcher matcher = Patterns.WEB_URL.matcher(text);
		while (matcher.find()) {
			builder.setSpan(new ChoiceSpan(context, matcher.group(), new String[] { "在浏览器中打开", "复制" }),
					matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return builder;
	}

	/**
	 * 普通聊天室(300000)中 "@号码 " 显示为 "@名字 "; 角色聊天室的 @ 本来就是角色名
	 */
	public static String parseText(String text, int roomType) {
		if (roomType != 300000) {
			return text;
		}
		Matcher matcher = MENTION_PATTERN.matcher(text);
		StringBuffer sb = new StringBuffer();
		while (matcher.find()) {
			String peerId = matcher.group().substring(1).trim();
			String name = StringUtils.getDisplayName(DatabaseManager.getContactStore().getByPeerId(peerId));
			if (name == null) {
				name = peerId;
			}
			// quoteReplacement keeps a "$" or "\" in a name from being read as a group reference.
			matcher.appendReplacement(sb, Matcher.quoteReplacement("@" + name + " "));
		}
		matcher.appendTail(sb);
		return sb.toString();
	}

	private static void setEmojiSpans(Spannable spannable, Context context) {
		Matcher matcher = EMOJI_PATTERN.matcher(spannable);
		while (matcher.find()) {
			int id = EmojiManager.getInstance().getIdByName(SMILEY_TYPE, matcher.group());
			// A name EmojiManager does not know gives -1 and stays as plain text.
			if (id == -1) {
				continue;
			}
			Drawable drawable = context.getResources().getDrawable(
					EmojiManager.getInstance().getResourceId(SMILEY_TYPE, id));
			// Every emoji image is fixed at 64 by 64 pixels, whatever the drawable's own size.
			drawable.setBounds(0, 0, 64, 64);
			spannable.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM), matcher.start(), matcher.end(),
					Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		}
	}
}
