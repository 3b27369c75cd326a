/*
 * Supplies Romanian texts for the same FRM codes as a ListResourceBundle, which
 * ResourceBundle.getBundle picks for the ro locale. It has the same key set as the pt_BR table, so
 * a code resolves to a localized pattern in either locale. The inherited lookup consumes
 * getContents and formats the patterns with the caller's positional arguments. Codes missing here
 * fall back to the parent bundle when one exists, and otherwise getString throws
 * MissingResourceException.
 */
package oracle.forms.engine;

import java.util.ListResourceBundle;

/**
 * Through its name suffix this class serves any Locale whose language is "ro" and that has no more
 * specific bundle. The base class takes care of caching and parent fallback.
 */
public class ErrorMessageBundle_ro extends ListResourceBundle
{
  /**
   * Placeholder indexes bind to argument positions rather than to word order, so a translation can
   * move a placeholder without breaking its argument. For example, FRM-92551 keeps {0} for the
   * read result and {1} for the URL, as in pt_BR. A hint like {1,number,#######} formats 8080 as
   * "8080", not as "8.080". Any new row needs a unique, non-null key and value, and a literal
   * single quote would have to be doubled under MessageFormat rules.
   */
  private static final Object[][] sMessageStrings = {
   {"FRM-92000", "eroare internă: nu se poate accesa clasa Java"}
  ,{"FRM-92010", "Eroare fatală: parametrul serverArgs nu este setat sau este gol."}
  ,{"FRM-92020", "a fost trimis un URL nevalid {0} browserului cu destinaţia {1}.\ndetalii complete: {2}"}
  ,{"FRM-92022", "nu se poate trimite URL-ul {0} către browserul cu destinaţia {1}.\nDetalii complete: {2}"}
  ,{"FRM-92030", "eroare internă: nicio intrare din registru pentru handleClassId={0}"}
  ,{"FRM-92040", "eroare internă: nu se poate găsi clasa Java"}
  ,{"FRM-92050", "eroare fatală: nu se poate stabili conexiunea la server: {0}:{1,number,#######}"}
  ,{"FRM-92052", "eroare fatală: nu se poate stabili conexiunea la server, la URL-ul {0}"}
  ,{"FRM-92060", "eroare fatală: nu se poate stabili conexiunea la server:\nspecificarea maşinii este eronată: {0}:{1,number,#######}"}
  ,{"FRM-92062", "eroare fatală: nu se poate stabili conexiunea la server:\nspecificarea URL-ului este eronată: {0}"}
  ,{"FRM-92070", "eroare internă: nu se poate instanţia clasa Java"}
  ,{"FRM-92080", "eroare fatală: nu se poate executa comanda: {0} {1}.\ndetalii complete: {2}"}
  ,{"FRM-92089", "eroare fatală neaşteptată la iniţializarea interfeţei cu utilizatorul appletului"}
  ,{"FRM-92090", "eroare fatală neaşteptată în codul Java la client în timpul pornirii"}
  ,{"FRM-92091", "eroare fatală neaşteptată în codul Java la client"}
  ,{"FRM-92102", "A survenit o eroare de reţea sau un eşec al serverului.\nClientul Forms a încercat să restabilească conexiunea la server de {0} ori fără succes.\nVa trebui să reporniţi aplicaţia."}
  ,{"FRM-92103", "A survenit o eroare de reţea sau un eşec al serverului.\nVa trebui să reporniţi aplicaţia."}
  ,{"FRM-92104", "A survenit o eroare de reţea sau un eşec al serverului.\nSolicitarea a fost trimisă la un server de aplicaţii greşit (nu la cel care a creat sesiunea).\nClientul Forms a încercat să migreze sesiunea de {0} ori fără succes.\nVa trebui să reporniţi aplicaţia."}
  ,{"FRM-92110", "Parolele noi nu corespund. Acestea trebuie să fie identice. Schimbarea parolei a eşuat."}
  ,{"FRM-92120", "Eroare fatală: fişierul de regiştri {0} lipseşte."}
  ,{"FRM-92150", "Eroare fatală: versiunea clientului Web este prea nouă."}
  ,{"FRM-92160", "Eroare fatală: versiunea clientului Web este prea veche."}
  ,{"FRM-92180", "Eroare fatală: JavaScript nu poate obţine URL-ul serverului.\nAceastă eroare poate surveni dacă legacy_lifecycle=true, iar JavaScript a fost dezactivat.\nÎn acest caz, va trebui să reactivaţi JavaScript, să reporniţi browserul şi să reporniţi aplicaţia."}
  ,{"FRM-92190", "JavaScript nu poate evalua expresia."}
  ,{"FRM-92192", "Destinaţia {0} pentru evaluarea JavaScript nu există."}
  ,{"FRM-92210", "valoare nevalidă {0} pentru parametrul de applet lookAndFeel. S-a folosit {1} ca valoare prestabilită."}
  ,{"FRM-92211", "valoare nevalidă {0} pentru parametrul de applet colorScheme. Forms va utiliza valoarea prestabilită colorScheme pentru parametrul lookAndFeel specificat."}
  ,{"FRM-92220", "accesul la clipboardul sistemului este interzis"}
  ,{"FRM-92410", "Iniţializarea EndUserMonitoring a eşuat.\nVerificaţi dacă {0} (specificat de parametrul de applet {1}) este un URL valid."}
  ,{"FRM-92411", "EndUserMonitoring a eşuat şi va fi dezactivată."}
  ,{"FRM-92412", "eşec la trimiterea datelor EndUserMonitoring"}
  ,{"FRM-92420", "nu s-a putut găsi clasa de listenere {0}"}
  ,{"FRM-92421", "nu s-a putut instanţia clasa de listenere {0}"}
  ,{"FRM-92422", "nu s-a putut iniţializa clasa de listenere {0}"}
  ,{"FRM-92430", "avertisment: valoarea nevalidă {0} a fost ignorată pentru parametrul {1} - s-a folosit {2} ca valoare prestabilită"}
  ,{"FRM-92440", "Firul {0} a fost întrerupt la aşteptarea unui mesaj de la server."}
  ,{"FRM-92450", "Firul {0} a fost întrerupt la aşteptarea apariţiei unui dialog."}
  ,{"FRM-92460", "Firul {0} a fost întrerupt la aşteptarea terminării firului de preluare a datelor LV."}
  ,{"FRM-92470", "nu se poate încărca imaginea {0} pentru elementul imagine"}
  ,{"FRM-92471", "nu se poate încărca imaginea {0} pentru butonul cu imagine"}
  ,{"FRM-92480", "Proprietatea {0}: valoarea specificată a condus la {1}."}
  ,{"FRM-92522", "se forţează utilizarea implementării HTTP native"}
  ,{"FRM-92523", "se forţează utilizarea implementării Forms HTTP(S)"}
  ,{"FRM-92530", "eroare la închiderea socketului: {0}"}
  ,{"FRM-92540", "se realocă bufferul de ieşire pentru implementarea HTTP nativă"}
  ,{"FRM-92550", "lungime negativă a conţinutului într-un răspuns la acţiunea GET pentru URL-ul {0}"}
  ,{"FRM-92551", "s-a primit un răspuns negativ {0} la o citire din partea unei acţiuni GET pentru URL-ul {1}"}
  ,{"FRM-92572", "Conexiunea Forms HTTP a eşuat - se renunţă după {0} încercări."}
  ,{"FRM-92574", "Citirea Forms HTTP a eşuat: {0}"}
  ,{"FRM-92700", "Atenţie: Dacă introduceţi % pentru a vedea toate valorile, operaţia poate dura foarte mult. Introducând criterii de reducere, timpul de execuţie scade semnificativ."}
  ,{"FRM-92802", "Se efectuează reconectarea (încercarea {0} din {1})..."}
  ,{"FRM-92804", "Se migrează sesiunea (încercarea {0} din {1})..."}
  ,{"FRM-92810", "ID-ul sesiunii Forms este {0}"}
  ,{"FRM-92812", "Versiunea applet-ului Forms este {0}"}
  ,{"FRM-92816", "Modul de conectare este {0}."}
  ,{"FRM-92818", "Gazda proxy este {0}, iar portul proxy este {1}."}
  ,{"FRM-92820", "Implementarea HTTP nativă este utilizată pentru conexiune."}
  ,{"FRM-92870", "Conexiunea Forms HTTP a reuşit după {0} încercări nereuşite."}
  ,{"FRM-99999", "A survenit eroarea {0}. Pentru informaţii legate de această eroare, consultaţi fişierul cu note despre release (relnotes)."}
  };

  /**
   * Gives ListResourceBundle the key/pattern pairs that it turns into a lookup map on the first
   * request.
   */
  @Override
  protected Object[][] getContents()
  {
    // The array is shared, not copied. Lookups use the map the base class built on first access,
    // so rows must be complete and correct before any message is requested.
    return sMessageStrings;
  }
}
