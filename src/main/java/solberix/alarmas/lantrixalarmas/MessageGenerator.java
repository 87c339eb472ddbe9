/*
 * Builds the text packets sent as SMS. Each public builder writes a fixed code, the password, the
 * device ID and a sentence number between fixed delimiters, then appends the two-digit hex value
 * that checksum computes over the text written so far. isNumeric is an independent helper that
 * accepts any string Double.parseDouble can read.
 */
package solberix.alarmas.lantrixalarmas;

/**
 * Builds SMS packets of the form ">" code password ";ID=" ID ";#" number ";*" checksum "<" CRLF.
 */
public class MessageGenerator {

    private static String crlf = "\r\n";
    private static String encabezado = ">";
    private static String finPaquete = "<";
    private static String separadorDosPuntos = ":";
    private static String separadorComa = ",";
    private static String separadorPuntoYComa = ";";
    private static String prefijoNumeroSentencia = "#";
    private static String prefijoIDEquipo = "ID=";
    private static String prefijoCheckSum = "*";
    private static int reintentos = 10;

    /**
     * Example with password "F", ID "7" and number 8001: ">!HS0002CF;ID=7;#8001;*hh<\r\n", where
     * hh is the checksum. The four builders differ only in the code string.
     */
    public static String getMessagePanico(String password, String ID, int numeroSentencia) {
        StringBuilder builder = new StringBuilder();
        builder.append(encabezado);
        builder.append("!HS0002C");
        builder.append(password);
        builder.append(separadorPuntoYComa);
        builder.append(prefijoIDEquipo + ID);
        builder.append(separadorPuntoYComa);
        // The number is appended in plain decimal with no padding or range check, so its digit
        // count sets the packet length and a negative value adds a '-'.
        builder.append(prefijoNumeroSentencia + numeroSentencia);
        builder.append(separadorPuntoYComa);
        // The checksum covers everything before this "*". If password or ID contains a '*', it
        // stops there instead.
        builder.append(prefijoCheckSum);
        builder.append(checksum(builder.toString()));
        builder.append(finPaquete);
        builder.append(crlf);

        return builder.toString();
    }

    public static String getMessagePresente(String password, String ID, int numeroSentencia) {
        StringBuilder builder = new StringBuilder();
        builder.append(encabezado);
        builder.append("!HS0002B");
        builder.append(password);
        builder.append(separadorPuntoYComa);
        builder.append(prefijoIDEquipo + ID);
        builder.append(separadorPuntoYComa);
        builder.append(prefijoNumeroSentencia + numeroSentencia);
        builder.append(separadorPuntoYComa);
        builder.append(prefijoCheckSum);
        builder.append(checksum(builder.toString()));
        builder.append(finPaquete);
        builder.append(crlf);

        return builder.toString();
    }

    public static String getMessageAusente(String password, String ID, int numeroSentencia) {
        StringBuilder builder = new StringBuilder();
        builder.append(encabezado);
        builder.append("!HS0002E");
        builder.append(password);
        builder.append(separadorPuntoYComa);
        builder.append(prefijoIDEquipo + ID);
        builder.append(separadorPuntoYComa);
        builder.append(prefijoNumeroSentencia + numeroSentencia);
        builder.append(separadorPuntoYComa);
        builder.append(prefijoCheckSum);
        builder.append(checksum(builder.toString()));
        builder.append(finPaquete);
        builder.append(crlf);

        return builder.toString();
    }

    public static String getMessageDesactivar(String password, String ID, int numeroSentencia) {
        StringBuilder builder = new StringBuilder();
        builder.append(encabezado);
        builder.append("!HS0002F");
        builder.append(password);
        builder.append(separadorPuntoYComa);
        builder.append(prefijoIDEquipo + ID);
        builder.append(separadorPuntoYComa);
        builder.append(prefijoNumeroSentencia + numeroSentencia);
        builder.append(separadorPuntoYComa);
        builder.append(prefijoCheckSum);
        builder.append(checksum(builder.toString()));
        builder.append(finPaquete);
        builder.append(crlf);

        return builder.toString();
    }


    /**
     * XORs the UTF-16 code units of mensaje up to the first '*', or over the whole string if it
     * has none, keeps the low 8 bits and renders them as two uppercase hex digits. Example: "AB"
     * gives 0x41 ^ 0x42 = 0x03, printed as "03"; an empty string, or one starting with '*', gives
     * "00".
     */
    private static String checksum(String mensaje) {
        char BCC = 0;

        for (int x = 0; x < mensaje.length(); x++) {
            if (mensaje.charAt(x) != '*') {
                BCC = (char) (BCC ^ mensaje.charAt(x));
            } else {
                break;
            }
        }

        // BCC is a 16-bit char, so characters above U+00FF can set high bits; % 256 drops them,
        // keeping the value within two hex digits.
        int suma = BCC % 256;
        String s = Integer.toHexString(suma).toUpperCase();
        // toHexString writes no leading zero, so values below 0x10 get a "0" prefix to keep the
        // field two characters wide.
        if (s.length() == 1)
            s = "0" + s;

        return s;
    }

    /**
     * Accepts signs, decimals, exponents, "NaN" and "Infinity", since Double.parseDouble does; a
     * null argument throws NullPointerException, which is not caught here.
     */
    public static boolean isNumeric(String strNum) {
        try {
            Double.parseDouble(strNum);
        } catch (NumberFormatException nfe) {
            return false;
        }
        return true;
    }

}
