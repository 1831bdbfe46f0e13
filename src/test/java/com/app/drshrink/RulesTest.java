/*
 * Checks the reply parsers and the page reordering directly, without driving screens. Question
 * accumulates statements across replies, while ReportListing replaces its rows on each reply that
 * carries a module. FriendList and FacebookFriendList build parallel lists of ids, names,
 * birthdays and picture addresses. ReportActivity.reorderReports rearranges listDescription.
 * Malformed and partial replies show what each parser keeps.
 */
package com.app.drshrink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.app.drshrink.model.FacebookFriendList;
import com.app.drshrink.model.FriendList;
import com.app.drshrink.model.Question;
import com.app.drshrink.model.ReportListing;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules the screens rest on: parsing the server's replies and the report's page order. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

	/**
	 * Builds a reply with one statement whose id is 100 + seq, for example seq 1 gives id "101",
	 * title "t1" and description "d1". A null name leaves the Name key out.
	 */
	static String q(String module, String msg, String name, int seq) {
		return "{\"module\":\"" + module + "\",\"msg\":\"" + msg + "\"" + (name == null ? "" : ",\"Name\":\"" + name + "\"")
				+ ",\"report_id\":\"9\",\"question_list\":[{\"id\":\"" + (100 + seq) + "\",\"seq_no\":\"" + seq
				+ "\",\"title\":\"t" + seq + "\",\"description\":\"d" + seq + "\"}]}";
	}

	@Test
	public void questionsAppendKeepTheNameAndStepBackByIndex() {
		Question question = new Question();
		question.parse(q("start", "Success", "Ann Lee", 1));
		question.parse(q("answer", "Question", null, 2));
		// An unparsable reply is ignored; both earlier statements remain.
		question.parse("not json");
		assertEquals(Arrays.asList("1", "2"), question.getSeqNo());
		assertEquals("Ann Lee", question.getName());
		// Each appended statement starts unanswered as -1.
		assertEquals(Arrays.asList(-1, -1), question.getSelectedOption());
		question.getSelectedOption().set(0, 1);
		// removeLastItem drops the last entry of every parallel list together, so ids, answers and
		// descriptions stay aligned.
		question.removeLastItem();
		assertEquals(Arrays.asList("101"), question.getQID());
		assertEquals(Arrays.asList(1), question.getSelectedOption());
		assertEquals(Arrays.asList("d1"), question.getDescription());

		// A Completed reply without a question list sets completion and the report address and
		// leaves the statements alone.
		question.parse("{\"module\":\"answer\",\"msg\":\"Completed\",\"reporturl\":\"u\"}");
		assertTrue(question.isCompleted());
		assertEquals("u", question.getReportURL());
		assertEquals(1, question.getQID().size());
	}

	@Test
	public void reportListsReplaceTheirRowsAndCountAReportWithoutFlagAsComplete() {
		ReportListing list = new ReportListing();
		// report_list is given here as a string that holds a JSON array; the later reply gives a
		// real array, and both parse. A row without isComplete counts as complete.
		list.parse("{\"module\":\"report\",\"report_list\":\"[{\\\"name\\\":\\\"Ann\\\",\\\"report_id\\\":\\\"1\\\","
				+ "\\\"purchased\\\":\\\"0\\\",\\\"language_id\\\":\\\"0\\\",\\\"status\\\":\\\"Complete\\\"}]\"}");
		assertEquals(Arrays.asList(true), list.getIsComplete());
		list.parse("{\"report_list\":[]}"); // no module: the rows stay
		assertEquals(Arrays.asList("Ann"), list.getName());
		// A reply carrying the module replaces the rows instead of appending.
		list.parse("{\"module\":\"report\",\"report_list\":[{\"name\":\"Ben\",\"report_id\":\"2\",\"purchased\":\"1\","
				+ "\"language_id\":\"2\",\"status\":\"Incomplete\",\"isComplete\":false}]}");
		assertEquals(Arrays.asList("Ben"), list.getName());
		assertEquals(Arrays.asList(false), list.getIsComplete());
		assertEquals(Arrays.asList("2"), list.getLanguage());
	}

	@Test
	public void facebookFriendsGetAnEmptyBirthdayAndTheirPictureAddress() {
		FriendList friends = new FriendList(RuntimeEnvironment.getApplication(), FriendList.ADD_FB_FRIEND);
		// A friend without a birthday gets "". The picture address is built from the friend's id.
		friends.parse("{\"data\":[{\"id\":\"11\",\"name\":\"Bo Li\",\"first_name\":\"Bo\",\"last_name\":\"Li\",\"gender\":\"male\"},"
				+ "{\"id\":\"12\",\"name\":\"Eva\",\"first_name\":\"Eva\",\"last_name\":\"Sun\",\"gender\":\"female\",\"birthday\":\"01/02/1990\"}]}");
		assertEquals(Arrays.asList("", "01/02/1990"), friends.getBDAY());
		assertEquals("http://graph.facebook.com/12/picture", friends.getImageURL().get(1));
		// The id is read before first_name, so FB_ID holds "13" while the first-name list stays
		// empty. The earlier friends are gone, so each parse starts the lists afresh.
		friends.parse("{\"data\":[{\"id\":\"13\",\"name\":\"Cy\"}]}"); // no first_name: parsing stops there
		assertEquals(Arrays.asList("13"), friends.getFB_ID());
		assertEquals(0, friends.getFName().size());
	}

	@Test
	public void friendsWithReportsGetPicturesOnlyFromFacebook() {
		String reply = "{\"msg\":\"Successful\",\"friend_list\":[{\"device_id\":\"1001\",\"facebook_id\":\"77\","
				+ "\"phone_no\":\"\",\"name\":\"Eve\"}]}";
		// The mode passed in decides pictures: the Facebook mode builds them from facebook_id,
		// while the phone mode keeps names and message but no pictures.
		FacebookFriendList fb = new FacebookFriendList(RuntimeEnvironment.getApplication(),
				FriendsReportListingActivity.GET_FRIENDS_LIST_FB);
		fb.parse(reply);
		assertEquals(Arrays.asList("http://graph.facebook.com/77/picture"), fb.getImageURL());
		FacebookFriendList phone = new FacebookFriendList(RuntimeEnvironment.getApplication(),
				FriendsReportListingActivity.GET_FRIENDS_LIST);
		phone.parse(reply);
		assertEquals(Arrays.asList("Eve"), phone.getName());
		assertTrue(phone.getImageURL().isEmpty());
		assertEquals("Successful", phone.getMsg());
	}

	@Test
	public void aPurchasedReportMovesTheJuicyPagesToTheEnd() {
		ReportActivity report = Robolectric.buildActivity(ReportActivity.class).get();
		// Seven pages d0 to d6; reordering moves d1 and d4 to the end and keeps the rest in order.
		report.listDescription = new ArrayList<String>(Arrays.asList("d0", "d1", "d2", "d3", "d4", "d5", "d6"));
		report.reorderReports();
		assertEquals(Arrays.asList("d0", "d2", "d3", "d5", "d6", "d1", "d4"), report.listDescription);
	}
}
