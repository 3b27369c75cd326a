/*
 * Supplies the Dutch text for the engine's FRM error codes as a ListResourceBundle. A static
 * two-column table pairs each code with a MessageFormat-style pattern, and getContents hands that
 * table to the ResourceBundle machinery, which builds a key lookup from it the first time a
 * message is requested. ResourceBundle.getBundle finds the class through the _nl suffix of its
 * name when the Dutch locale is asked for, and creates it with the public no-argument constructor.
 * The texts contain literal accented letters such as ë and ï, so the source must be compiled with
 * an encoding that matches the file.
 */
package oracle.forms.engine;

import java.util.ListResourceBundle;

/**
 * Dutch error messages used in the engine package 
 */
public class ErrorMessageBundle_nl extends ListResourceBundle {
   /**
    * Class constructor. Calls ListResourceBundle constructor.
    */
   public ErrorMessageBundle_nl() {
      // ResourceBundle.getBundle creates the bundle by reflection, so this constructor must stay
      // public and take no arguments. Nothing is loaded here, because the table is read lazily
      // through getContents.
      super();
   }

   /**
    * Each row is {key, value}. The key is the FRM code string that callers pass to getString, and
    * the value is a MessageFormat pattern whose {n} markers are filled with the arguments in
    * order. ListResourceBundle needs every key to be a non-null String and every value to be
    * non-null, or loading fails. In {1,number,#######} the argument goes through DecimalFormat
    * with no grouping, so port 9001 prints as 9001 rather than 9.001, as Dutch grouping would show
    * it. The trailing comma after the last row is legal in a Java array initializer.
    */
   static private final Object sMessageStrings[][] = {
                {"FRM-92000", "Interne fout: geen toegang tot Java-klasse"},
                {"FRM-92010", "Fatale fout: serverArgs-parameter is niet ingesteld of is leeg."},
                {"FRM-92020", "Ongeldige URL {0} is verzonden naar browser met bestemming {1}\nVolledige gegevens: {2}"},
                {"FRM-92022", "URL {0} niet verzonden naar browser met bestemming {1}.\nVolledige gegevens: {2}"},
                {"FRM-92030", "Interne fout: geen registeringang voor handleClassId={0}"},
                {"FRM-92040", "Interne fout: kan Java-klasse niet vinden."},
                {"FRM-92050", "Fatale fout: kan geen verbinding maken met de server: {0}:{1,number,#######}"},
                {"FRM-92052", "Fatale fout: kan geen verbinding maken met de server op URL {0}"},
                {"FRM-92060", "Fatale fout: kan geen verbinding maken met de server:\nonjuiste systeemspecificatie: {0}:{1,number,#######}"},
                {"FRM-92062", "Fatale fout: kan geen verbinding maken met de server:\nonjuiste URL-specificatie: {0}"},
                {"FRM-92070", "Interne fout: kan Java-klasse niet instantiëren."},
                {"FRM-92080", "Fatale fout: kan opdracht niet uitvoeren: {0} {1}.\nVolledige gegevens: {2}"},
                {"FRM-92089", "Onverwachte fatale fout tijdens het initialiseren van de gebruikersinterface van de applet."},
                {"FRM-92090", "Onverwachte fatale fout in de Java-code op de client tijdens het opstarten"},
                {"FRM-92091", "Onverwachte fatale fout in de Java-code op de client"},
                {"FRM-92102", "Er  is een netwerkfout of serverstoring opgetreden.\nDe Forms client heeft {0} maal zonder succes geprobeerd de verbinding met de server weer tot stand te brengen.\nU dient uw applicatie opnieuw op te starten."},
                {"FRM-92103", "Er  is een netwerkfout of serverstoring opgetreden.\nU dient uw applicatie opnieuw op te starten."},
                {"FRM-92104", "Er is een netwerkfout of serverstoring opgetreden.\nDe aanvraag is naar de verkeerde applicatieserver verzonden (niet naar degene die de sessie heeft aangemaakt).\nDe Forms client heeft {0} maal zonder succes geprobeerd de verbinding met de server weer tot stand te brengen.\nU dient uw applicatie opnieuw op te starten."},
                {"FRM-92110", "De nieuwe wachtwoorden komen niet overeen. De wachtwoorden moeten identiek zijn. Het wijzigen van het wachtwoord is mislukt."},
                {"FRM-92120", "Fatale fout: registerbestand {0} ontbreekt."},
                {"FRM-92150", "Fatale fout: de versie van de webclient is te nieuw."},
                {"FRM-92160", "Fatale fout: de versie van de webclient is te oud."},
                {"FRM-92180", "Fatale fout: JavaScript kan de server-URL niet verkrijgen.\n"
                  + "Dit kan voorkomen als legacy_lifecycle=true en JavaScript is gedeactiveerd.\n"
                  + "Als dit het geval is, moet u JavaScript weer activeren, de browser herstarten en uw applicatie opnieuw starten."},
                {"FRM-92190", "JavaScript kan de uitdrukking niet evalueren."},
                {"FRM-92192", "Doel {0} voor JavaScript-evaluatie bestaat niet."},
                {"FRM-92210", "Ongeldige waarde {0} voor appletparameter lookAndFeel. Standaardwaarde {1} wordt gebruikt."},
                {"FRM-92211", "Ongeldige waarde {0} voor appletparameter colorScheme. Het standaard colorScheme voor de opgegeven lookAndFeel wordt gebruikt."},
                {"FRM-92220", "De toegang tot het systeemklembord is geweigerd."},
                {"FRM-92410", "Initialisatie van EndUserMonitoring is mislukt.\nControleer of {0} (opgegeven door de appletparameter {1}) een geldige URL is."},         
				{"FRM-92411", "EndUserMonitoring is mislukt en wordt gedeactiveerd."},
				{"FRM-92412", "Het versturen van EndUserMonitoring-gegevens is mislukt."},
				{"FRM-92420", "Kan listenerklasse {0} niet vinden."},
				{"FRM-92421", "Listenerklasse {0} kan niet worden geïnstantieerd."},
				{"FRM-92422", "Listenerklasse {0} kan niet worden geïnitialiseerd."},				 
                {"FRM-92430", "Waarschuwing: ongeldige waarde {0} genegeerd voor parameter {1}: standaardwaarde {2} wordt gebruikt."},
                {"FRM-92440", "Thread {0} is onderbroken tijdens het wachten op een bericht van de server."},
                {"FRM-92450", "Thread {0} is onderbroken tijdens het wachten op het verschijnen van een dialoogvenster."},
                {"FRM-92460", "Thread {0} is onderbroken tijdens het wachten op de beëindiging van de thread voor het ophalen van waardelijstgegevens."},
                {"FRM-92470", "Kan afbeelding {0} niet laden voor afbeeldingsitem."},
                {"FRM-92471", "Afbeelding {0} voor afbeeldingsitem niet geladen."},
                {"FRM-92480", "Eigenschap {0}: opgegeven waarde heeft {1} veroorzaakt."},
                {"FRM-92522", "Gebruik van de native HTTP-implementatie wordt afgedwongen."},
                {"FRM-92523", "Gebruik van de HTTP-implementatie van Forms wordt afgedwongen."},
                {"FRM-92530", "Fout bij sluiten socket: {0}"},
                {"FRM-92540", "Uitvoerbuffer voor native HTTP-implementatie wordt opnieuw toegewezen."},
                {"FRM-92550", "Negatieve inhoudslengte van een respons op een GET naar URL {0}"},
                {"FRM-92551", "Negatieve respons ({0}) op een leesbewerking voor een GET naar URL {1}"},
                {"FRM-92572", "Forms HTTP-verbinding mislukt: opgegeven na {0} pogingen."},
                {"FRM-92574", "HTTP-leesbewerking Forms mislukt: {0}"},
                {"FRM-92700", "Waarschuwing: als u gebruikmaakt van % om alle waarden te zoeken, kan de zoekactie erg lang duren. U kunt de actie aanzienlijk versnellen door zoekcriteria in te voeren om de lijst te beperken."},
                {"FRM-92802", "Verbinding wordt opnieuw gemaakt (poging {0} van {1})..."},
                {"FRM-92804", "Sessie wordt gemigreerd (poging {0} van {1})..."},
                {"FRM-92810", "Forms-sessie-ID is {0}"},
                {"FRM-92812", "Versie van Forms-applet is {0}"},
                {"FRM-92816", "De verbindingsmodus is {0}."},
                {"FRM-92818", "De proxyhost is {0} en de proxypoort is {1}."},
                {"FRM-92820", "Native HTTP-implementatie wordt gebruikt voor de verbinding."},
                {"FRM-92870", "Forms HTTP-verbinding geslaagd na {0} mislukte pogingen."},
                {"FRM-99999", "Fout {0} opgetreden. Zie het bestand met opmerkingen bij deze release (relnotes) voor informatie over deze fout."},
        };

   /**
    * ListResourceBundle calls this when it first needs a message and builds its lookup from the
    * returned pairs, so this table is the only source of this bundle's texts. The static array
    * itself is returned, not a copy. Because the values are MessageFormat patterns, any apostrophe
    * added to a text must be written twice, or the formatter treats it as the start of a quoted
    * section.
    */
   protected Object[][] getContents() {
      return sMessageStrings;
   }
}
