/*
 * Collects the differences between two revisions of one file and renders them as a text report.
 * Each DiffItem is sorted into a changed, removed or added list by its type code. The constructor
 * parses both date strings with CVSUtils' CVS date format and falls back to the current time when
 * a date cannot be parsed. noDiffs stays true until the first item is added, and toString then
 * prints a header followed by the added, removed and changed items.
 */
package pt.iknow.utils.svc;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

/**
 * <h1> Class DiffInfo </h1>
 * <p>
 *  Representa unma lista de diferencas de versoes de um ficheiro.
 * </p><p>
 *  Composta por um ou mais blocos <b>DiffItem</b>
 * </p>
 */
public class DiffInfo {

	private ArrayList _alAddedItems;
	private ArrayList _alRemovedItems;
	private ArrayList _alChangedItems;

	private String _sFileName;
	private String _sOldVersion;
	private String _sNewVersion;

	private Date _dOldDate;
	private Date _dNewDate;

	private boolean _bNoDiffs;

	public DiffInfo() {
		// Both revisions are labelled "Local" and both dates are empty, so both dates fall back
		// silently to the current time.
		this("", "Local", "", "Local", "");
	}

	public DiffInfo(String aFileName, String aOldRev, String aOldDate, String aNewRev, String aNewDate) {

		_sFileName = aFileName;
		_sOldVersion = aOldRev;
		_sNewVersion = aNewRev;

		_alAddedItems = new ArrayList();
		_alRemovedItems = new ArrayList();
		_alChangedItems = new ArrayList();

		_bNoDiffs = true;

		// Any parse exception is caught, including the one thrown for a null string; only a
		// non-empty unparsable date is logged before the fallback.
		try {
			_dOldDate = CVSUtils._dfCVS_DATE_FORMAT.parse(aOldDate);
		} catch(Exception e) {
			if(aOldDate != null && aOldDate.length() > 0)
				CVSUtils.logDebug("Invalid date format on CVS diff : " + e.getMessage());
			_dOldDate = new Date();
		}
		try {
			_dNewDate = CVSUtils._dfCVS_DATE_FORMAT.parse(aNewDate);
		} catch(Exception e) {
			if(aNewDate != null && aNewDate.length() > 0)
				CVSUtils.logDebug("Invalid date format on CVS diff : " + e.getMessage());
			_dNewDate = new Date();
		}
	}

	/**
	 * Adiciona um item de diferencas
	 * @param aItem DiffItem
	 */
	public void addItem(DiffItem aItem) {
		// 0 = alterado, 1 = removido, 2 = adicionado
		switch(aItem.getDiffType()) {
		// A type outside 0–2 goes into no list, but the flag below is still cleared, so noDiffs
		// turns false anyway.
		case 0 : _alChangedItems.add(aItem); break;
		case 1 : _alRemovedItems.add(aItem); break;
		case 2 : _alAddedItems.add(aItem); break;
		}
		_bNoDiffs = false;
	}

	/**
	 * Adiciona um item de diferencas
	 * @param aOldData String, conteudo da versao mais antiga
	 * @param aNewData String, conteudo da versao mais recente
	 */
	public void addItem(String aOldData, String aNewData) {
		// DiffItem derives the type from which strings are non-empty; for example, old "x" with
		// new "" gives type 1 and lands in the removed list.
		this.addItem(new DiffItem(aOldData, aNewData));
	}

	public Date getNewDate() {
		return _dNewDate;
	}
	
	public Date getOldDate() {
		return _dOldDate;
	}

	public String getFileName() {
		return _sFileName;
	}

	public String getNewVersion() {
		return _sNewVersion;
	}

	public String getOldVersion() {
		return _sOldVersion;
	}

	public Iterator getAddedItems() {
		return _alAddedItems.iterator();
	}

	public Iterator getRemovedItems() {
		return _alRemovedItems.iterator();
	}

	public Iterator getChangedItems() {
		return _alChangedItems.iterator();
	}

	public boolean noDiffs() {
		return _bNoDiffs;
	}

	public String toString() {
		// With no items the report is just this text, with no header and no revisions or dates.
		if(_bNoDiffs) return "No diferences";

		StringBuffer result = new StringBuffer();
		result.append("Diffs for '").append(getFileName()).append("\n\n");
		result.append("Old Version: ").append(getOldVersion()).append(" - ");
		result.append(CVSUtils._dfSIMPLE_DATE_FORMAT.format(getOldDate()) + "\n");
		result.append("New Version: ").append(getNewVersion()).append(" - ");
		result.append(CVSUtils._dfSIMPLE_DATE_FORMAT.format(getNewDate()) + "\n\n");
		// Sections are appended as added, removed, then changed, which is not the numeric order of
		// the type codes.
		Iterator iter = null;

		// Added items
		iter = _alAddedItems.iterator();
		while(iter.hasNext()) {
			result.append(((DiffItem)iter.next()).toString());
		}

		// Removed items
		iter = _alRemovedItems.iterator();
		while(iter.hasNext()) {
			result.append(((DiffItem)iter.next()).toString());
		}

		// Changed items
		iter = _alChangedItems.iterator();
		while(iter.hasNext()) {
			result.append(((DiffItem)iter.next()).toString());
		}

		return result.toString();
	}

}
