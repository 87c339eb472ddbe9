/*
 * Checks the command packets built by MessageGenerator: the command letter after HS0002, the
 * password, the ID, the sequence after '#', and a checksum after the first '*'.
 */
package solberix.alarmas.lantrixalarmas;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class MessageGeneratorTest
{
    @Test
    public void eachCommandHasItsCodeInThePacket()
    {
        // Only the letter changes between commands (E ausente, F desactivar, B presente, C
        // pánico), and the checksum changes with it.
        assertEquals(">!HS0002E1234;ID=A1B2;#8001;*66<\r\n", MessageGenerator.getMessageAusente("1234", "A1B2", 8001));
        assertEquals(">!HS0002F1234;ID=A1B2;#8001;*65<\r\n", MessageGenerator.getMessageDesactivar("1234", "A1B2", 8001));
        assertEquals(">!HS0002B1234;ID=A1B2;#8001;*61<\r\n", MessageGenerator.getMessagePresente("1234", "A1B2", 8001));
        assertEquals(">!HS0002C1234;ID=A1B2;#8001;*60<\r\n", MessageGenerator.getMessagePanico("1234", "A1B2", 8001));
    }

    @Test
    public void checksumIsTheXorUpToTheFirstStarAsTwoUpperCaseHexDigits()
    {
        // XOR of every character before the first '*' gives 0x02 here, written with a leading zero
        // as two digits.
        assertEquals(">!HS0002EP0;ID=A1B2;#8001;*02<\r\n", MessageGenerator.getMessageAusente("P0", "A1B2", 8001));
        // Here the XOR of ">!HS0002E9;ID=7;#8001;" is 0x6C, written in upper case.
        assertEquals(">!HS0002E9;ID=7;#8001;*6C<\r\n", MessageGenerator.getMessageAusente("9", "7", 8001));
        // The star inside the password ends the span, so only ">!HS0002C" is XORed, which gives
        // 0x45.
        assertEquals(">!HS0002C*9;ID=7;#8001;*45<\r\n", MessageGenerator.getMessagePanico("*9", "7", 8001));
    }
}
