/*
 * Holds one revision's log entry, with its revision, date, user, counts of added and removed
 * lines, and comment text, and formats that entry for display. LogInfo's toString concatenates
 * these strings one after another.
 */
package pt.iknow.utils.svc;

import java.util.Date;

	public class LogItem {
		private String _sRevision;
		private Date _dDate;
		private String _sUser;
		private long _lAddedLines;
		private long _lRemovedLines;
		private String _sComments;

		public LogItem() {
			// The defaults are empty strings, the current time and zero line counts.
			this("", new Date(), "", 0, 0, "");
		}

		public LogItem(String aRevision, Date aDate, String aUser, long aAdded, long aRemoved, String aCVSInfo) {
			_sRevision = aRevision;
			_dDate = aDate;
			_sUser = aUser;
			_lAddedLines = aAdded;
			_lRemovedLines = aRemoved;
			_sComments = aCVSInfo;
		}

		public Date getDate() {
			return _dDate;
		}
		public long getAddedLines() {
			return _lAddedLines;
		}
		public long getRemovedLines() {
			return _lRemovedLines;
		}
		public String getComments() {
			return _sComments;
		}
		public String getRevision() {
			return _sRevision;
		}
		public String getUser() {
			return _sUser;
		}

		public String toString() {
			String result = "";
			result += "Revis?o :" + _sRevision + "\n";
			result += "Utilizador : " + _sUser + "\n";
			result += "Data : " + _dDate + "\n\n";
			// A line count of zero or less is left out of the text, so an entry that changes no
			// lines shows only its header and comments.
			if(_lAddedLines > 0)
				result += _lAddedLines + " linhas novas.\n";
			if(_lRemovedLines > 0)
				result += _lRemovedLines + " linhas removidas.\n";
			// The comment text comes last and is followed by a newline, which separates entries
			// when they are concatenated.
			result += _sComments;
			result += "\n";
			return result;
		}
	}
