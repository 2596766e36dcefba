package pt.iknow.utils.svc;

/**
 * <h1> StatusInfo </h1>
 * <p>
 *  Mantem a informacao de versionamento de um ficheiro acedida pelo CVS.
 *  Esta informacao basicamente atesta quais as revisoes (ultima entregue e de CVS)
 *  e indica o estado geral do ficheiro.
 * </p>
 */
public class StatusInfo {

	private String _sFileName;
	private String _sStatus;
	private String _sWorkRevision;
	private String _sRevision;

	/**
	 * The argument order (file, working revision, repository revision, status) differs from the
	 * field order, so take care when calling.
	 */
	public StatusInfo(String aFileName, String aWorkRev, String aRev, String aStatus) {
		_sFileName = aFileName;
		_sStatus = aStatus;
		_sWorkRevision = aWorkRev;
		_sRevision = aRev;
	}

	public String getStatus() {
		return _sStatus;
	}
	
	public String getFileName() {
		return _sFileName;
	}
	
	public String getRevision() {
		return _sRevision;
	}
	
	public String getWorkRevision() {
		return _sWorkRevision;
	}

	public String toString() {

		String result = "";
		result += "Ficheiro : " + _sFileName + "\n";
		// The raw status is only translated to a label here; getStatus returns it untranslated.
		result += "Estado : " + CVSUtils.getStatusLabel(_sStatus) + "\n";
		result += "Versao actual : " + _sWorkRevision + "\n";
		result += "Versao de CVS : " + _sRevision + "\n";
		return result;
	}

}
