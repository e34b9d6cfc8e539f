/*
 * Builds the text frames exchanged over the TCP link and holds their command letters and
 * configuration codes. Frames sent from this side start with "##" and end with "**". Frames from
 * the PC use a single "#" and "*". Lowercase letters mark replies sent from here and uppercase
 * letters mark commands received.
 */
package drateza.server;

public class CommandHelper {
	
	public static final String R_STX = "##";
	public static final String R_ETX = "**";
	
	public static final String PC_STX = "#";
	public static final String PC_ETX = "*";
	
	public static final char R_COMMAND_RESET = 'r';
	public static final char R_COMMAND_CARD = 'c';
	public static final char R_COMMAND_SESSION_INIT = 'b';
	public static final char R_COMMAND_SESSION_LIST_INIT = 'l';
	public static final char R_COMMAND_PRODUCT_SELECTION = 'p';
	public static final char R_COMMAND_SELL_INFO = 'v';
	public static final char R_COMMAND_SELL_CANCEL = 'e';
	public static final char R_COMMAND_PING = 'a';
	public static final char R_COMMAND_CONFIGS = 'g';
	
	
	public static final char PC_COMMAND_RESET = 'R';
	public static final char PC_COMMAND_CARD = 'C';
	public static final char PC_COMMAND_SESSION_INIT = 'B';
	public static final char PC_COMMAND_SESSION_LIST_INIT = 'L';
	public static final char PC_COMMAND_PRODUCT_SELECTION = 'P';
	public static final char PC_COMMAND_SELL_INFO = 'V';
	public static final char PC_COMMAND_SELL_CANCEL = 'E';
	public static final char PC_COMMAND_PING = 'A';
	public static final char PC_COMMAND_CONFIGS = 'G';
	
	
	public static final String CONFIGS_IP = "0000";
	public static final String CONFIGS_GW = "0001";
	public static final String CONFIGS_MASK = "0002";
	public static final String CONFIGS_PIN_ATIVO = "0003";
	public static final String CONFIGS_TEMPO_SESSAO = "0004";
	public static final String CONFIGS_TEMPO_PIN = "0005";
	public static final String CONFIGS_VERSAO = "0006";
	public static final String CONFIGS_RESET = "0007";
	public static final String CONFIGS_DEFAULT = "0008";

	/**
	 * Indexed by the numeric value of a configuration code, so "0004" parses to 4 and names
	 * "CONFIGS_TEMPO_SESSAO". The order must stay aligned with the codes above.
	 */
	public static final String []CONFIG_NAME = { "CONFIGS_IP", "CONFIGS_GW", "CONFIGS_MASK", "CONFIGS_PIN_ATIVO",
			                                     "CONFIGS_TEMPO_SESSAO",
			                                     "CONFIGS_TEMPO_PIN","CONFIGS_VERSAO","CONFIGS_RESET","CONFIGS_DEFAULT"}; 
	
	
	/**
	 * Joins the start marker, the command letter, each non-null parameter in order and the end
	 * marker, with no separators. For example, 'g' with "0006" and "1.2" gives "##g00061.2**", and
	 * 'b' with no parameters gives "##b**".
	 */
	public static String getRCommand(char command, String... params) {
		StringBuilder sb = new StringBuilder("");
		
		sb.append(R_STX); 
		sb.append(command);
		
		for (String s : params) {
			if (s != null){
				sb.append(s);
			}
		}
		sb.append(R_ETX);
		return sb.toString();
	}
	
	/**
	 * Same layout as getRCommand but with single-character markers, so 'A' alone gives "#A*".
	 */
	public static String getPCCommand(char command, String... params) {
		StringBuilder sb = new StringBuilder("");
		sb.append(PC_STX);
		sb.append(command);
		for (String s : params) {
			if (s != null){
				sb.append(s);
			}
		}
		sb.append(PC_ETX);
		return sb.toString();
	}
}
