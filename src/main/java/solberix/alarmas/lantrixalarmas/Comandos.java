/*
 * The four alarm commands; AppStatus keeps one status per command.
 */
package solberix.alarmas.lantrixalarmas;

public enum Comandos
{
    AUSENTE,
    DESACTIVAR,
    PRESENTE,
    PANICO
}
