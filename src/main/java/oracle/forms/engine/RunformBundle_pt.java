/*
 * Gives the Portuguese texts for Runform's dialog labels, Window menu entries, and the ping,
 * latency and session-statistics reports, as a ListResourceBundle keyed by short names.
 */
package oracle.forms.engine;

import java.util.ListResourceBundle;

public class RunformBundle_pt extends ListResourceBundle
{
  /**
   * Accented letters are written as Unicode escapes, so the source stays ASCII. Each entry ending
   * in KEY holds one letter taken from the label of the same name, such as J for Janela. Leading
   * and trailing spaces in values like " alt " are part of the text. Long values are joined with +
   * into one String.
   */
  private static final Object[][] sMessageStrings =
  {
    {"ALT", " alt "},
    {"CANCEL", "Cancelar"},
    {"DETAILS", "Detalhes..."},
    {"FIND", " Encontrar"},
    {"HOSTERROR", "Host inacess\u00edvel. Tente aumentar o par\u00e2metro pingWait."},
    {"INTEGER", "Valor inteiro"},
    {"LATRES", "Resultado da verifica\u00e7\u00e3o da lat\u00eancia {0} : {1}"},
    {"LOV", " Lista de Valores"},
    {"MENUCASCADE", "Em Cascata"},
    {"MENUCASCADEKEY", "C"},
    {"MENUTILEH", "Em Mosaico Horizontal"},
    {"MENUTILEHKEY", "H"},
    {"MENUTILEV", "Em Mosaico Vertical"},
    {"MENUTILEVKEY", "V"},
    {"MENUWINDOW", "Janela"},
    {"MENUWINDOWKEY", "J"},
    {"MULTILINE", " V\u00e1rias Linhas"},
    {"OK", "OK"},
    {"PINGAT", "A efectuar ping de {0} na porta {1}"},
    {"PINGREPLY", "Resposta de {0}: {1}ms"},
    {"PINGSUMMARY", "Tempos aproximados de round trip em mil\u00e9simos de segundo:"},
    {"PINGSUMMARY2", "M\u00ednimo = {0}, M\u00e1ximo = {1}, M\u00e9dio = {2}"},
    {"ROUNDTRIP", "Roundtrip = {0}"},
    {"RBACCTXT", "{0} de {1}"},
    {"REQD", " Obrigat\u00f3rio"},
    {"RTBSENT", "Bytes de Roundtrip transmitidos = {0}"},
    {"RTBRCVD", "Bytes de Roundtrip recebidos = {0}"},
    {"SRVAPP", "Nome da aplica\u00e7\u00e3o utilizado no ficheiro de registo."},
    {"SRVARGS", "A linha de comandos a transmitir ao servidor Runform, como aceite no execut\u00e1vel " +
      "runtime do Forms."},
    {"SRVHOST", "Nome do host a contactar."},
    {"SRVPORT", "Porta na qual contactar o Servidor, valor por omiss\u00e3o 9000."},
    {"STATRESET", "As estat\u00edsticas da sess\u00e3o est\u00e3o a ser redefinidas. \nTotal de round trips = {0} " +
      "\nTotal de bytes transferidos = {1}"},
    {"STRING", "Valor da cadeia de caracteres"}
  };

  protected Object[][] getContents()
  {
    return sMessageStrings;
  }
}
