/*
 * Runs the room question screens end to end under Robolectric, with a room owner and a member.
 * Each test builds a fresh RoomMembers room and opens QuestionListActivity for its id through
 * open. It moves between screens by taking the intent each screen started with Screens.next and
 * building it with Screens.start. Rows, menus and dialog buttons are clicked as a user would, and
 * private list views, adapters and action-mode callbacks are read by reflection. Results are
 * checked through fragment lists, row visibility, toasts and an exported file.
 */
package org.rennenix.mixun.ui.room.question;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.view.ActionMode;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.rennenix.mixun.R;
import org.rennenix.mixun.ui.Screens;
import org.rennenix.mixun.ui.room.RoomChatActivity;
import org.rennenix.mixun.ui.room.RoomMembers;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class QuestionTest {

    /** The owner opens the room's questions and asks "Where do we meet?". */
    private static QuestionListActivity ask(String roomId) throws Exception {
        QuestionListActivity own = open(roomId);
        shadowOf(own).clickMenuItem(R.id.option_menu_question_add);
        QuestionAddActivity add = Screens.start(QuestionAddActivity.class, Screens.next(own));
        add.questionInput.setText("Where do we meet?");
        add.publishButton.performClick();
        Screens.waitFor("the question is published", add::isFinishing);
        return own;
    }

    /** Waits until the owner's list holds the one question, opens it and answers its detail page. */
    private static QuestionDetailFragment openTheQuestion(QuestionListActivity screen) throws Exception {
        QuestionListFragment questions = (QuestionListFragment) fragment(screen);
        Screens.waitFor("the owner's list", () -> questions.questions.size() == 1);
        row(ReflectionHelpers.getField(questions, "listView"), 0).findViewById(R.id.rl_parent).performClick();
        Screens.settle();
        return (QuestionDetailFragment) fragment(screen);
    }

    /** The owner asks, the member answers, the owner marks it best and exports a file holding both. */
    @Test
    public void askAnswerBestExport() throws Exception {
        RoomMembers room = new RoomMembers(false);
        QuestionListActivity own = ask(room.roomId);

        // receive is called for the member before the member's chat opens, and the bubble is then
        // read from the chat's last adapter position.
        room.member.receive();
        RoomChatActivity chat = Screens.start(RoomChatActivity.class, // the member opens the question from its bubble in the room chat
                new Intent(RuntimeEnvironment.getApplication(), RoomChatActivity.class).putExtra("roomid", room.roomId));
        ListView messages = ReflectionHelpers.getField(chat, "listView");
        // The last adapter position holds the newest message, and getView with a null convertView
        // builds a fresh row to read and click.
        View bubble = messages.getAdapter().getView(messages.getAdapter().getCount() - 1, null, messages);
        assertEquals("Where do we meet?", ((android.widget.TextView) bubble.findViewById(R.id.tv_question)).getText().toString());
        bubble.findViewById(R.id.fl_frame_view).performClick();
        // Clicking the bubble's frame starts a QuestionListActivity whose fl_root_view already
        // holds the question's detail, not the list.
        QuestionListActivity seen = Screens.start(QuestionListActivity.class, Screens.next(chat));
        assertTrue("the question opens", fragment(seen) instanceof QuestionDetailFragment);
        shadowOf(seen).clickMenuItem(R.id.option_menu_question_answer);
        AnswerAddActivity answer = Screens.start(AnswerAddActivity.class, Screens.next(seen));
        answer.contentInput.setText("At noon");
        answer.publishButton.performClick();
        Screens.waitFor("the answer is published", answer::isFinishing);

        room.owner.receive();
        // The owner opens a new list screen after receiving, instead of reusing own from ask.
        QuestionListActivity mine = open(room.roomId);
        QuestionDetailFragment detail = openTheQuestion(mine);
        ListView answers = ReflectionHelpers.getField(detail, "listView");
        // The detail's adapter is null until answers load, so it is checked before its count.
        Screens.waitFor("the answer is listed", () -> detail.adapter != null && detail.adapter.getCount() == 1);
        // A long click on the answer row opens the action sheet, and sheet picks the best-answer
        // item from it.
        row(answers, 0).findViewById(R.id.rl_parent).performLongClick();
        RoomMembers.sheet(R.id.action_menu_answer_best);
        // row lays the list out again on each check, so the poll sees the refreshed tv_best_answer
        // visibility.
        Screens.waitFor("the best answer is marked",
                () -> row(answers, 0).findViewById(R.id.tv_best_answer).getVisibility() == View.VISIBLE);

        // Back returns from the detail to the list fragment. The fragment is read only after
        // settle, and its adapter is checked for null as it reloads.
        mine.onBackPressed();
        Screens.settle();
        QuestionListFragment back = (QuestionListFragment) fragment(mine);
        Screens.waitFor("the list is back", () -> back.adapter != null && back.questions.size() == 1);
        // The export menu makes a row click select the question in the adapter's action mode. The
        // private callback is then called directly with the export item from that mode's menu.
        shadowOf(mine).clickMenuItem(R.id.option_menu_question_export);
        row(ReflectionHelpers.getField(back, "listView"), 0).findViewById(R.id.rl_parent).performClick();
        ActionMode mode = back.adapter.actionMode;
        ActionMode.Callback callback = ReflectionHelpers.getField(back.adapter, "actionModeCallback");
        callback.onActionItemClicked(mode, mode.getMenu().findItem(R.id.option_menu_export));
        // The toast count is taken before confirming, so the wait needs a toast shown after the
        // export, not an earlier one.
        int shown = ShadowToast.shownToastCount();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        Screens.waitFor("the export is reported", () -> ShadowToast.shownToastCount() > shown);
        String toast = ShadowToast.getTextOfLatestToast();
        // The toast's text holds the exported file's path starting at its first '/'. The file is
        // read whole as UTF-8.
        String text = new String(Files.readAllBytes(new File(toast.substring(toast.indexOf('/'))).toPath()), StandardCharsets.UTF_8);
        // The file's text is the assertion message, so a failure prints what was exported.
        assertTrue(text, text.contains("Where do we meet?") && text.contains("最终采纳答案: At noon"));
    }

    /** The owner deletes an answer from the question's open list, and it leaves the list. */
    @Test
    public void anAnswerDeletedLeavesTheOpenList() throws Exception {
        RoomMembers room = new RoomMembers(false);
        QuestionListActivity own = ask(room.roomId);
        QuestionDetailFragment detail = openTheQuestion(own);
        shadowOf(own).clickMenuItem(R.id.option_menu_question_answer);
        AnswerAddActivity answer = Screens.start(AnswerAddActivity.class, Screens.next(own));
        answer.contentInput.setText("At noon");
        answer.publishButton.performClick();
        Screens.waitFor("the answer is listed", () -> detail.adapter != null && detail.adapter.getCount() == 1);
        // A long click on the answer opens its sheet. The delete item then asks for confirmation
        // in a dialog, which is accepted.
        row(ReflectionHelpers.getField(detail, "listView"), 0).findViewById(R.id.rl_parent).performLongClick();
        RoomMembers.sheet(R.id.action_menu_answer_delete);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        Screens.waitFor("the answer leaves the list", () -> detail.adapter.getCount() == 0);
        own.onBackPressed(); // the question's screen would outlive its room in the next test
        Screens.settle();
    }

    /** The owner adds tags (a duplicate refused, a long name cut to 10), deletes one and tags a question the member sees. */
    @Test
    public void tagsAddDeleteAndTagAQuestion() throws Exception {
        RoomMembers room = new RoomMembers(false);
        QuestionListActivity own = open(room.roomId);
        // The tag menu is clicked only after isManager is true for the owner.
        Screens.waitFor("the owner manages", own::isManager);
        shadowOf(own).clickMenuItem(R.id.option_menu_question_tag);
        QuestionTagActivity tags = Screens.start(QuestionTagActivity.class, Screens.next(own));
        String added = tags.getString(R.string.room_question_tag_add_success);
        // addTag returns the toast each add shows. A second "Venue" gets the has_exist toast
        // instead of the success one.
        assertEquals(added, addTag(tags, "Venue"));
        assertEquals(tags.getString(R.string.room_question_tag_has_exist), addTag(tags, "Venue"));
        assertEquals(added, addTag(tags, "Meeting room 2"));
        // "Meeting room 2" has 14 characters and is stored as its first 10, "Meeting ro", at index
        // 1 after "Venue".
        assertEquals("Meeting ro", tags.tags.get(1).name);
        // Deleting row 1 and confirming removes "Meeting ro", which leaves only "Venue" and a list
        // size of 1.
        row(ReflectionHelpers.getField(tags, "tagList"), 1).findViewById(R.id.tv_delete).performClick();
        assertEquals(tags.getString(R.string.room_question_tag_delete_success),
                Screens.toastAfter(ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm)));
        assertEquals(1, tags.tags.size());

        shadowOf(own).clickMenuItem(R.id.option_menu_question_add);
        QuestionAddActivity add = Screens.start(QuestionAddActivity.class, Screens.next(own));
        // The one remaining tag is offered as the container's only child, and clicking it chooses
        // it for the question.
        Screens.waitFor("the tag is offered", () -> add.tagContainer.getChildCount() == 1);
        add.tagContainer.getChildAt(0).performClick();
        add.questionInput.setText("Which venue?");
        add.publishButton.performClick();
        Screens.waitFor("the question is published", add::isFinishing);

        room.member.receive();
        QuestionListFragment list = (QuestionListFragment) fragment(open(room.roomId));
        Screens.waitFor("the member sees the question", () -> list.questions.size() == 1);
        // The member's list shows the question carrying the tag name chosen by the owner.
        assertEquals("Venue", list.questions.get(0).tag);
    }

    /**
     * Opens the add dialog from the menu, types name into et_input and returns the toast text that
     * confirming produces.
     */
    private static String addTag(QuestionTagActivity tags, String name) throws Exception {
        shadowOf(tags).clickMenuItem(R.id.option_menu_add);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_input)).setText(name);
        return Screens.toastAfter(ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm));
    }

    /**
     * The room is passed as the "roomid" extra, which the list screen reads to choose its
     * questions.
     */
    private static QuestionListActivity open(String roomId) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QuestionListActivity.class).putExtra("roomid", roomId);
        return Screens.start(QuestionListActivity.class, intent);
    }

    /**
     * Returns whichever fragment fl_root_view holds now, which is the list or a question's detail.
     * The caller casts it to the one it expects.
     */
    private static Object fragment(QuestionListActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fl_root_view);
    }

    /**
     * Measure and layout at 480 by 800 create the child views, since an unlaid ListView has none.
     * position counts from the first laid-out child, which is row 0 when the list has not
     * scrolled.
     */
    private static View row(ListView list, int position) {
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        return list.getChildAt(position);
    }
}
