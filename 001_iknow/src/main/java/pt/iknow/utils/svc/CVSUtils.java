package pt.iknow.utils.svc;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

import com.ice.cvsc.CVSProject;
import com.ice.cvsc.CVSResponse;

/**
 * <h1> Class CVSUtils </h1>
 * <p>
 *  Acesso a um servidor CVS (pserver): checkout, diferencas, log, estado, actualizacao,
 *  exportacao, adicao e entrega de ficheiros.
 * </p><p>
 *  Os pedidos que falham ficam no log e nao lancam excepcoes.
 * </p>
 */
public class CVSUtils {

	/** Format of the revision dates that the server reports, e.g. 2026-12-17 21:14:30 +0000 */
	public static final SimpleDateFormat _dfCVS_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z");
	public static final SimpleDateFormat _dfSIMPLE_DATE_FORMAT = new SimpleDateFormat("dd-MM-yyyy HH:mm");

	// 0 = alterado, 1 = removido, 2 = adicionado
	public static final String[] saTYPE_LABELS = { "Alterado", "Removido", "Adicionado" };

	private static final String[][] saSTATUS_LABELS = {
		{ "Up-to-date", "Actualizado" },
		{ "Locally Modified", "Modificado localmente" },
		{ "Locally Added", "Adicionado localmente" },
		{ "Locally Removed", "Removido localmente" },
		{ "Needs Checkout", "Necessita de checkout" },
		{ "Needs Patch", "Necessita de actualizacao" },
		{ "Needs Merge", "Necessita de merge" },
		{ "File had conflicts on merge", "Conflitos no merge" },
		{ "Unresolved Conflict", "Conflito por resolver" },
		{ "Entry Invalid", "Entrada invalida" },
		{ "Unknown", "Desconhecido" } };

	private static final Pattern HUNK = Pattern.compile("\\d+(,\\d+)?[acd]\\d+(,\\d+)?");
	private static final Pattern TAG = Pattern.compile("^\t(\\S+): (\\S+)$", Pattern.MULTILINE);
	private static final Pattern REVISION = Pattern.compile("revision (\\S+).*\ndate: ([^;]+);\\s+author: ([^;]+);(.*)");
	private static final Pattern LINES = Pattern.compile("lines: \\+(\\d+) -(\\d+)");

	private static String _sCVSRoot;
	private static File _fWorkDir;
	private static File _fTmpDir;
	private static Logger _logger;
	private static boolean _bDebug;
	private static DefaultUI _ui = new DefaultUI();

	public static void init(String aHost, int aPort, String aUser, String aPassword, String aRepository,
			String aWorkDir, String aTmpDir, Logger aLogger, boolean aDebug) {
		_sCVSRoot = ":pserver:" + aUser + ":" + aPassword + "@" + aHost + ":" + aPort + aRepository;
		_fWorkDir = new File(aWorkDir);
		_fTmpDir = new File(aTmpDir);
		_logger = aLogger;
		_bDebug = aDebug;
	}

	public static void logInfo(String aMessage) {
		if(aMessage != null && aMessage.trim().length() > 0)
			_logger.info(aMessage.trim());
	}

	public static void logDebug(String aMessage) {
		if(_bDebug)
			_logger.debug(aMessage);
	}

	/**
	 * Devolve a descricao de um estado do CVS; o proprio texto para um estado desconhecido
	 */
	public static String getStatusLabel(String aStatus) {
		for(int i = 0; i < saSTATUS_LABELS.length; i++)
			if(saSTATUS_LABELS[i][0].equals(aStatus))
				return saSTATUS_LABELS[i][1];
		return aStatus;
	}

	/**
	 * Faz o checkout de um modulo para a directoria de trabalho
	 */
	public static boolean checkOut(String aModule) {
		_fWorkDir.mkdirs();
		return new CVSProject(_fWorkDir, _sCVSRoot, _ui).performCVSRequest("checkout", aModule).isOK();
	}

	/**
	 * Devolve a copia de trabalho de um modulo, fazendo o checkout quando nao existe
	 */
	public static CVSProject getProject(String aModule) {
		File dir = new File(_fWorkDir, aModule);
		if(!new File(dir, "CVS").isDirectory())
			checkOut(aModule);
		return new CVSProject(dir, _sCVSRoot, _ui);
	}

	/**
	 * Diferencas entre uma revisao e o ficheiro local
	 */
	public static DiffInfo fileDiff(CVSProject aProject, String aFile, String aRev) {
		DiffInfo info = new DiffInfo(aFile, aRev, revisionDate(fileLog(aProject, aFile), aRev), "Local", "");
		addDiffItems(info, aProject.performCVSRequest("diff", "-r", aRev, aFile));
		return info;
	}

	/**
	 * Diferencas entre duas revisoes, pela ordem dada
	 */
	public static DiffInfo fileDiff(CVSProject aProject, String aFile, String aRev1, String aRev2) {
		LogInfo log = fileLog(aProject, aFile);
		DiffInfo info = new DiffInfo(aFile, aRev1, revisionDate(log, aRev1), aRev2, revisionDate(log, aRev2));
		addDiffItems(info, aProject.performCVSRequest("diff", "-r", aRev1, "-r", aRev2, aFile));
		return info;
	}

	private static String revisionDate(LogInfo aLog, String aRev) {
		Iterator iter = aLog.getLogItemsIterator();
		while(iter.hasNext()) {
			LogItem item = (LogItem)iter.next();
			if(item.getRevision().equals(aRev))
				return _dfCVS_DATE_FORMAT.format(item.getDate());
		}
		return "";
	}

	/**
	 * Each hunk of cvs' normal diff output (e.g. "2c2", "4d3", "3a4,5") becomes a DiffItem of its
	 * old ("< ") and new ("> ") lines. A hunk is added when the next one starts, so an empty hunk
	 * header ("0a0") is put after the output to add the last one.
	 */
	private static void addDiffItems(DiffInfo aInfo, CVSResponse aResponse) {
		StringBuffer oldLines = null;
		StringBuffer newLines = null;
		for(String line : (aResponse.getDisplayResults() + "\n0a0").split("\n")) {
			if(HUNK.matcher(line).matches()) {
				if(oldLines != null)
					aInfo.addItem(oldLines.toString(), newLines.toString());
				oldLines = new StringBuffer();
				newLines = new StringBuffer();
			}
			else if(oldLines != null && line.startsWith("<"))
				oldLines.append(line.substring(Math.min(2, line.length()))).append("\n");
			else if(oldLines != null && line.startsWith(">"))
				newLines.append(line.substring(Math.min(2, line.length()))).append("\n");
		}
	}

	/**
	 * Lista os ficheiros do modulo
	 */
	public static String[] fileList(CVSProject aProject) {
		ArrayList files = new ArrayList();
		String dir = "";
		for(String line : aProject.performCVSRequest("ls", "-e", "-R").getDisplayResults().split("\n")) {
			if(line.endsWith(":"))
				dir = line.equals(".:") ? "" : line.substring(0, line.length() - 1) + "/";
			else if(line.startsWith("/"))
				files.add(dir + line.split("/")[1]);
		}
		return (String[]) files.toArray(new String[files.size()]);
	}

	/**
	 * Log de um ficheiro: uma entrada por revisao e as tags com as suas revisoes
	 */
	public static LogInfo fileLog(CVSProject aProject, String aFile) {
		LogInfo info = new LogInfo();
		info.setFileName(aFile);
		String[] parts = aProject.performCVSRequest("log", aFile).getDisplayResults()
				.replaceFirst("\n=+\n?$", "").split("\n-{28}\n");
		Matcher tag = TAG.matcher(parts[0].split("\ndescription:")[0]);
		while(tag.find())
			info.addTag(tag.group(1), tag.group(2));
		for(int i = 1; i < parts.length; i++) {
			String[] lines = parts[i].split("\n", 3);
			Matcher rev = REVISION.matcher(lines[0] + "\n" + (lines.length > 1 ? lines[1] : ""));
			if(!rev.find())
				continue;
			Date date;
			try {
				date = _dfCVS_DATE_FORMAT.parse(rev.group(2));
			} catch(Exception e) {
				logDebug("Invalid date format on CVS log : " + e.getMessage());
				date = new Date();
			}
			Matcher counts = LINES.matcher(rev.group(4));
			boolean hasCounts = counts.find();
			String comment = lines.length > 2 ? lines[2].replaceFirst("^branches:.*\n?", "") : "";
			info.addItem(new LogItem(rev.group(1), date, rev.group(3),
					hasCounts ? Long.parseLong(counts.group(1)) : 0, hasCounts ? Long.parseLong(counts.group(2)) : 0, comment));
		}
		return info;
	}

	/**
	 * Estado de um ficheiro: revisao de trabalho, revisao no repositorio e estado
	 */
	public static StatusInfo fileStatus(CVSProject aProject, String aFile) {
		String out = aProject.performCVSRequest("status", aFile).getDisplayResults();
		return new StatusInfo(aFile, find("Working revision:\\s+(\\S+)", out),
				find("Repository revision:\\s+(\\S+)", out), find("Status: (.+)", out));
	}

	private static String find(String aRegex, String aText) {
		Matcher m = Pattern.compile(aRegex).matcher(aText);
		return m.find() ? m.group(1).trim() : "";
	}

	/**
	 * Actualiza um ficheiro para a revisao dada
	 */
	public static boolean fileUpdate(CVSProject aProject, String aFile, String aRev) {
		return aProject.performCVSRequest("update", "-r", aRev, aFile).isOK();
	}

	/**
	 * Actualiza toda a copia de trabalho, novas directorias incluidas, para a ultima revisao
	 */
	public static boolean update(CVSProject aProject) {
		return aProject.performCVSRequest("update", "-d", "-A").isOK();
	}

	/**
	 * Conteudo de um ficheiro numa revisao, sem alterar a copia de trabalho
	 */
	public static String getFileContents(CVSProject aProject, String aFile, String aRev) {
		return aProject.performCVSRequest("update", "-p", "-r", aRev, aFile).getDisplayResults();
	}

	/**
	 * Exporta o caminho do repositorio, tal como estava na tag, para dirname na directoria temporaria
	 */
	public static boolean export(String aModule, String aPath, String aTag, String aDirName) {
		_fTmpDir.mkdirs();
		return new CVSProject(_fTmpDir, _sCVSRoot, _ui).performCVSRequest("export", "-r", aTag, "-d", aDirName, aPath).isOK();
	}

	public static boolean fileAdd(CVSProject aProject, String aFile) {
		return aProject.performCVSRequest("add", aFile).isOK();
	}

	public static boolean fileCommit(CVSProject aProject, String aFile, String aComment) {
		return aProject.performCVSRequest("commit", "-m", aComment, aFile).isOK();
	}

}
