package pt.iknow.utils.svc;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * <h1> Class LogInfo </h1>
 * <p>
 *  Representa a informacao sobre o Log de um ficheiro.
 *  Mantem duas listas, uma de tags e outra de alteracoes.
 *  A lista de tags fica num HashMap associando as tags a uma versao, e 
 *  a de alteracoes e feita por objectos do tipo LogItem.
 * </p><p>
 *  Existem metodos para adicionar e obter as tags selectivamente, ou 
 *  tambem seguencialmente.
 * </p>
 */
public class LogInfo {

	private String _sFileName = "";
	/**
	 * Keyed by version; each value lists every tag put on that version.
	 */
	private HashMap _hmTags = new HashMap();
	private ArrayList _alLogItems = new ArrayList();

	public LogInfo() {
		super();
	}

	/**
	 * Adding the same tag twice to one version keeps both entries.
	 */
	public void addTag(String aTag, String aVersion) {
		if(!_hmTags.containsKey(aVersion)) _hmTags.put(aVersion, new ArrayList());
		((ArrayList)_hmTags.get(aVersion)).add(aTag);
	}

	/**
	 * Returns null, not an empty iterator, for a version with no tags.
	 */
	public Iterator getVersionTags(String aVersion) {
		if(_hmTags.containsKey(aVersion))
			return ((ArrayList)_hmTags.get(aVersion)).iterator();
			else return null;
	}

	/**
	 * Devolve uma lista com todas as tags do ficheiro
	 * @return ArrayList
	 */
	public ArrayList getTags() {
		// The result is a new list, but its order follows HashMap iteration, not the order tags
		// were added.
		ArrayList ret = new ArrayList();
		Iterator iter = _hmTags.values().iterator();
		while(iter.hasNext())
			ret.addAll((ArrayList)iter.next());
		return ret;
	}

	/**
	 * Returns the internal list itself, so changes made by callers alter this LogInfo.
	 */
	public ArrayList getLogs() {
		return _alLogItems;
	}

	/**
	 * Procura uma TAG pedida e devolve a versao correspondente
	 * @param aTag String
	 * @return String
	 */
	public String getTagVersion(String aTag) {
		Iterator iter = _hmTags.keySet().iterator();
		ArrayList tmp = null;
		String key = "";
		while(iter.hasNext()) {
			key = (String)iter.next();
			tmp = (ArrayList)_hmTags.get(key);
			if(tmp.contains(aTag))
				return key;
		}
		return "";
	}

	public void addItem(LogItem aItem) {
		_alLogItems.add(aItem);
	}

	public Iterator getLogItemsIterator() {
		return _alLogItems.iterator();
	}

	public String toString() {
		String result = "";

		result += "Log do ficheiro " + _sFileName + "\n\n";

		Iterator iter = _alLogItems.iterator();
		LogItem item = null;
		while(iter.hasNext()) {
			item = (LogItem)iter.next();
			result += item.toString();
		}
		return result;
	}

	public String getFileName() {
		return _sFileName;
	}

	public void setFileName(String aFileName) {
		_sFileName = aFileName;
	}

}
