/*
 * Binds a room's questions to list rows and exports the selected ones to a text file. Each row's
 * rl_parent view carries its PollEntity as a tag, which the click, long-click and action-mode
 * helpers read back. Those helpers share this adapter's selectMode, selectedItems and allSelected
 * state and send results to the hosting context as an ExportResultListener. Export writes the
 * selected polls in the order DescendingLongComparator gives their row ids, taking answers either
 * from the service or from the local store.
 */
package org.rennenix.mixun.ui.room.question;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.view.ActionMode;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.view.View;
import android.widget.ListView;

import com.cocosw.bottomsheet.BottomSheet;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.rennenix.mixun.R;
import org.rennenix.mixun.api.StoragePaths;
import org.rennenix.mixun.config.DatabaseManager;
import org.rennenix.mixun.data.model.Comment;
import org.rennenix.mixun.data.model.Contact;
import org.rennenix.mixun.data.model.PollEntity;
import org.rennenix.mixun.ui.custom.ChatListAdapter;
import org.rennenix.mixun.ui.custom.ViewHolder;
import org.rennenix.mixun.util.Logger;
import org.rennenix.mixun.util.StringUtils;
import org.rennenix.mixun.util.TimeUtils;
import org.rennenix.mixun.api.AppController;

public class QuestionListAdapter extends ChatListAdapter {
	protected static final String TAG = QuestionListAdapter.class.getSimpleName();

	private ListView listView;
	Context context;
	final String roomId;
	private int roomType;

	protected ActionMode actionMode;
	boolean selectMode = false;

	/**
	 * Holds the selected polls keyed by rowId, kept in step with each poll's selected flag by the
	 * helpers, and cleared when select mode ends.
	 */
	Map<Long, PollEntity> selectedItems = new HashMap<Long, PollEntity>();
	boolean allSelected = false;

	ExportResultListener callback;// 处理点击事件回调接口

	private View.OnLongClickListener longClickListener = new QuestionLongClickListener(this);
	private View.OnClickListener clickListener = new QuestionClickListener(this);
	private ActionMode.Callback actionModeCallback = new QuestionActionModeCallback(this);

	/**
	 * When non-empty, its first occurrence in a question's text is shaded gray at bind time.
	 */
	private String keyword;// 搜索关键字

	/**
	 * The context must be an ExportResultListener, or construction throws ClassCastException;
	 * showItemMenu and setSelectMode also cast it to QuestionListActivity. The room type is read
	 * once here and reused when binding and exporting.
	 */
	public QuestionListAdapter(Context context, List list, int layoutId, ListView listView, String roomId) {
		super(context, list, layoutId);
		this.context = context;
		this.listView = listView;
		this.roomId = roomId;
		roomType = DatabaseManager.getRoomStore().getRoomType(roomId);
		try {
			this.callback = (ExportResultListener) context;
		} catch (ClassCastException e) {
			throw new ClassCastException();
		}
	}

	/**
	 * Writes the selected polls and their answers to a UTF-8 text file under
	 * StoragePaths.questionsDir and returns its path. Returns null when the directory cannot be
	 * created, the file name is rejected, or any IOException occurs. With dataFromServer, answers
	 * come from the service and sync managers; otherwise they come from the local answer store.
	 */
	String exportToFile(boolean dataFromServer, String roomId) {
		File dir = new File(StoragePaths.questionsDir);
		if (!dir.exists()) {
			if (!dir.mkdirs()) {
				return null;
			}
		}

		String fileName;
		String groupName = DatabaseManager.getRoomStore().getRoomName(roomId);
		if (!TextUtils.isEmpty(groupName)) {
			fileName = groupName + ".txt";
		} else {
			// Without a room name, the file is named after the current time, in a pattern that
			// contains no path separators.
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy年MM月dd日 HH时mm分ss秒");
			String currentTime = dateFormat.format(System.currentTimeMillis());
			fileName = currentTime + ".txt";
		}
		// Rejects a name that File splits into a directory part, such as a room name containing
		// '/'. For that name getName returns only the last segment, the comparison fails, and null
		// is returned.
		if (!new File(fileName).getName().equals(fileName)) {
			return null;
		}
		// 文件名或路径
		String filePath = StoragePaths.questionsDir + fileName;

		File file = new File(filePath);
		// An earlier export with the same name is replaced.
		if (file.exists()) {
			file.delete();
		}

		OutputStreamWriter osw = null;
		try {
			file.createNewFile();
			osw = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			StringBuilder sb = new StringBuilder();

			// 先写入基本信息
			sb.append("群名称： " + groupName + ", 导出时间: " + format.format(System.currentTimeMillis()));
			sb.append("\r\n");
			osw.write(sb.toString());

			// 对选中的问题进行排序
			Set<Long> keys = selectedItems.keySet();
			List<Long> rowIds = new ArrayList<Long>(keys);
			// Polls are written in the comparator's row id order, not in list order.
			Collections.sort(rowIds, new DescendingLongComparator(this));

			String userId = DatabaseManager.getUserId();

			for (Long rowId : rowIds) {
				PollEntity pollEntity = selectedItems.get(rowId);

				// sb is reused for every block, and each block is written to the stream as soon as
				// it is built.
				sb.delete(0, sb.length());
				sb.append("\r\n");
				sb.append("====================================================");
				sb.append("\r\n\r\n");
				sb.append("问题: ");
				sb.append(pollEntity.content);
				sb.append("\r\n\r\n");
				osw.write(sb.toString());

				List<Comment> comments = null;
				if (dataFromServer) {
					try {
						// Requests answers with indices 0 through total - 1; for example, total 5
						// asks for 0 to 4. Any failure is rethrown as an IOException, which aborts
						// the whole export and deletes the partial file.
						int total = AppController.getServiceManager().getAnswerTotal(roomId, pollEntity.uuid, roomType);
						comments = AppController.getSyncManager().getAnswers(roomId, roomType, pollEntity.uuid, 0, total - 1);
					} catch (Exception e) {
						throw new IOException(e);
					}
				} else {
					comments = DatabaseManager.getAnswerStore().listByQuestion(pollEntity.uuid);
				}

				if (comments == null || comments.size() == 0) {
					// do nothing
				} else {
					Logger.d(TAG, "answer's size = " + comments.size());
					String bestCommentUuid = "";
					// The best answer is always looked up in the local store, even when the
					// answers came from the server. It is written first, and the loop below skips
					// it by uuid.
					Comment bestComment = DatabaseManager.getAnswerStore().getBestAnswer(pollEntity.uuid);
					if (bestComment != null) {
						bestCommentUuid = bestComment.uuid;
						sb.delete(0, sb.length());
						sb.append("最终采纳答案: ");
						sb.append(bestComment.content);
						sb.append("\r\n");
						sb.append("回答者: ");
						// The raw peer id is the fallback. The current user, when not among the
						// contacts, is shown as username followed by the user id in parentheses.
						String displayName = bestComment.peerId;
						Contact commentUser = DatabaseManager.getContactStore().getByPeerId(bestComment.peerId);
						if (commentUser != null) {
							displayName = StringUtils.getDisplayName(commentUser);
						} else {
							if (userId.equals(bestComment.peerId)) {
								displayName = DatabaseManager.getProfile().getUsername() + "( " + DatabaseManager.getUserId() + " )";
							}
						}
						sb.append(displayName);
						sb.append("      ");

						try {
							// time holds epoch milliseconds as text. A value that does not parse
							// prints the unknown-time placeholder instead of failing the export.
							sb.append(format.format(Long.parseLong(bestComment.time)));
						} catch (Exception e) {
							sb.append("时间未知");
						}
						sb.append("\r\n\r\n");
						osw.write(sb.toString());
						sb.delete(0, sb.length());
					}

					for (Comment comment : comments) {
						// Skips the answer already written as the best answer.
						if (!bestCommentUuid.equals(comment.uuid)) {
							sb.delete(0, sb.length());
							sb.append("回答者: ");
							Contact commentUser = DatabaseManager.getContactStore().getByPeerId(comment.peerId);
							// A contact with a non-empty display name is shown with the peer id in
							// parentheses; otherwise only the peer id is shown.
							if (commentUser != null) {
								String nickName = StringUtils.getDisplayName(commentUser);
								if (!TextUtils.isEmpty(nickName)) {
									sb.append(nickName);
									sb.append("( " + comment.peerId + " )");
								} else {
									sb.append(comment.peerId);
								}
							} else {
								if (userId.equals(comment.peerId)) {
									sb.append(DatabaseManager.getProfile().getUsername() + "( " + DatabaseManager.getProfile().peerId + " )");
								} else {
									sb.append(comment.peerId);
								}
							}

							sb.append("      ");

							try {
								sb.append(format.format(Long.parseLong(comment.time)));
							} catch (Exception e) {
								sb.append("时间未知");
							}
							sb.append("\r\n");
							sb.append("内容: ");
							sb.append(comment.content);
							sb.append("\r\n");
							osw.write(sb.toString());
						}
					}
				}
			}
		} catch (IOException e) {
			// On a write failure the partial file is removed and null is returned; the finally
			// block closes the writer on every path.
			e.printStackTrace();
			if (file.exists()) {
				file.delete();
			}
			return null;
		} finally {
			if (osw != null) {
				try {
					osw.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return filePath;
	}

	/**
	 * Reads the poll back from the rl_parent tag, so bindPoll must set that tag first. rebindItem
	 * relies on the same tag to refresh a single visible row.
	 */
	private void bindViews(ViewHolder viewHolder) {
		View contentLayout = viewHolder.findView(R.id.rl_parent);
		PollEntity pollEntity = (PollEntity) contentLayout.getTag();

		// 问题内容
		SpannableString spannableString = new SpannableString(pollEntity.content);
		highlightKeyword(spannableString, pollEntity.content);
		viewHolder.setText2(R.id.tv_question, spannableString);

		// The "mine" marker appears only in rooms of type 300000, and only on the current user's
		// own questions.
		if (300000 == roomType && pollEntity.peerId.equals(DatabaseManager.getUserId())) {
			viewHolder.setVisibility2(R.id.tv_mine, View.VISIBLE);
		} else {
			viewHolder.setVisibility2(R.id.tv_mine, View.GONE);
		}

		// 浏览数
		viewHolder.setText2(R.id.tv_views, (CharSequence) String.valueOf(pollEntity.views));

		// 回答数
		viewHolder.setText2(R.id.tv_answers, pollEntity.count + " 个回答");

		// 问题标签
		viewHolder.setText2(R.id.tv_tag, pollEntity.tag);

		// 问题时间
		viewHolder.setText2(R.id.tv_time, (CharSequence) TimeUtils.formatDate(pollEntity.time));

		// The background follows the poll's selected flag, so a recycled row never keeps another
		// poll's highlight.
		if (pollEntity.selected) {
			viewHolder.setBackgroundResource2(R.id.rl_parent, R.drawable.line_select_background);
		} else {
			viewHolder.setBackgroundColor2(R.id.rl_parent, Color.TRANSPARENT);
		}

		// 监听
		viewHolder.setOnClickListener2(R.id.rl_parent, clickListener);
		viewHolder.setOnLongClickListener2(R.id.rl_parent, longClickListener);
	}

	/**
	 * Shades only the first case-sensitive match. For example, keyword "ab" in "xabab" gives start
	 * 1 and end 3, so characters 1 and 2 are shaded. An empty keyword or no match leaves the text
	 * unchanged.
	 */
	public void highlightKeyword(SpannableString spannableString, String text) {
		if (!TextUtils.isEmpty(keyword)) {
			int start = text.indexOf(keyword);
			if (start > -1) {
				int end = start + keyword.length();
				BackgroundColorSpan colorSpan = new BackgroundColorSpan(Color.GRAY);
				spannableString.setSpan(colorSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
	}

	/**
	 * Takes effect only when rows are next bound; nothing is redrawn here.
	 */
	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	/**
	 * Builds the long-press sheet. Every user gets check. Managers also get edit and restart on
	 * unfinished questions, plus delete. Other users get edit only on their own unfinished
	 * questions. The chosen item goes to a QuestionActionListener for this poll.
	 */
	public void showItemMenu(final PollEntity pollEntity) {
		final QuestionListActivity questionListActivity = (QuestionListActivity) context;

		BottomSheet.Builder builder = new BottomSheet.Builder(questionListActivity);

		// 查看
		builder.sheet(R.id.action_menu_question_check, R.string.global_action_check);

		if (questionListActivity.isManager()) {
			if (!pollEntity.finish) {
				// 问题编辑
				builder.sheet(R.id.action_menu_question_edit, R.string.global_action_edit);

				builder.sheet(R.id.action_menu_question_restart, R.string.room_question_action_menu_restart);
			}

			// 问题删除
			builder.sheet(R.id.action_menu_question_delete, R.string.global_action_del);
		} else {
			if (pollEntity.peerId.equals(DatabaseManager.getUserId()) && !pollEntity.finish) {
				// 问题编辑
				builder.sheet(R.id.action_menu_question_edit, R.string.global_action_edit);
			}
		}

		builder.listener(new QuestionActionListener(this, pollEntity));
		builder.show();
	}

	@Override
	public void bindView(ViewHolder viewHolder, Object item) {
		bindPoll(viewHolder, (PollEntity) item);
	}

	public void bindPoll(ViewHolder viewHolder, PollEntity pollEntity) {
		// 保存问题对象
		viewHolder.setTag2(R.id.rl_parent, pollEntity);

		// 绑定数据
		bindViews(viewHolder);
	}

	/**
	 * Entering select mode starts the support action mode with the shared callback and sets its
	 * title. Leaving it only clears selectedItems; the callback's onDestroyActionMode resets the
	 * poll flags and actionMode.
	 */
	public void setSelectMode(boolean selectMode) {
		this.selectMode = selectMode;

		if (selectMode) {
			actionMode = ((QuestionListActivity) context).startSupportActionMode(actionModeCallback);
			actionMode.setTitle("选择导出的问题");
		} else {
			// 清除选择项的信息
			selectedItems.clear();
		}
	}

	/**
	 * Refreshes only the attached row whose poll has the given uuid, walking the ListView's
	 * children and their ViewHolder tags. Rows that are off screen are not touched and pick up
	 * changes when they are next bound.
	 */
	public void rebindItem(String questionUuid) {
		int count = listView.getChildCount();
		for (int i = 0; i < count; i++) {
			View view = listView.getChildAt(i);
			if (view == null) {
				continue;
			}

			Object obj = view.getTag();
			if (obj == null) {
				continue;
			}

			if (!(obj instanceof ViewHolder)) {
				continue;
			}

			ViewHolder holder = (ViewHolder) view.getTag();
			View contentLayout = holder.findView(R.id.rl_parent);
			PollEntity questionEntity = (PollEntity) contentLayout.getTag();
			if (questionEntity != null) {
				if (questionUuid.equals(questionEntity.uuid)) {
					Logger.d(TAG, "rebind data, uuid = " + questionUuid);
					bindViews(holder);
					// Only the first matching row is rebound.
					return;
				}
			}
		}
	}

}
