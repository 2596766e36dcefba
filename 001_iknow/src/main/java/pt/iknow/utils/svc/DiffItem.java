/*
 * Holds one block of difference between two versions of a file. Its type is derived from which of
 * the old and new contents is non-empty, and it renders itself under the label for that type.
 */
package pt.iknow.utils.svc;

	public class DiffItem {
		private String _sOldContent;
		private String _sNewContent;
		private int _nLineNumber;
		private int _nDiffType;

		public DiffItem(String aOldData, String aNewData) {

			// Empty strings become null, so the type test and toString only need to check for
			// null.
			if(aOldData != null && aOldData.length() > 0)
				_sOldContent = aOldData;
				else _sOldContent = null;

			// Old "a" with new "b" gives type 0; old "a" with new "" gives type 1; old "" with new
			// "b" gives type 2.
			if(aNewData != null && aNewData.length() > 0)
				_sNewContent = aNewData;
				else _sNewContent = null;

			// 0 = alterado, 1 = removido, 2 = adicionado
			if(_sOldContent != null && _sNewContent != null)
				_nDiffType = 0;
				else if(_sOldContent != null)
					_nDiffType = 1;
				else if(_sNewContent != null)
					_nDiffType = 2;

		}

		public String toString() {
			// The type code indexes CVSUtils.saTYPE_LABELS, which needs an entry for each of 0, 1
			// and 2.
			StringBuffer result = new StringBuffer(CVSUtils.saTYPE_LABELS[_nDiffType] + "\n");
			if(_sOldContent != null)
				result.append(_sOldContent);
			// Only a changed item joins its old and new content with " to ".
			if(_nDiffType == 0)
				result.append(" to \n");
			if(_sNewContent != null)
				result.append(_sNewContent);
			return result.toString();
		}

		public int getDiffType() {
			return _nDiffType;
		}

		public int getLineNumber() {
			return _nLineNumber;
		}

		public String getNewContent() {
			return _sNewContent;
		}

		public String getOldContent() {
			return _sOldContent;
		}

	}
