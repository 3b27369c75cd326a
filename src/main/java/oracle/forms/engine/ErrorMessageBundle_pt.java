/*
 * Supplies Portuguese text for the same FRM-coded client messages as a
 * java.util.ListResourceBundle. ResourceBundle.getBundle selects this class through its _pt suffix
 * for a Portuguese locale and reads getContents once to build its lookup map. getString then maps
 * a code to a pattern that the caller formats with positional arguments. Any code absent from this
 * table falls back to the parent bundle.
 */
package oracle.forms.engine;

import java.util.ListResourceBundle;

/**
 * Holds no state of its own; lookup, key enumeration and parent fallback are all inherited from
 * ListResourceBundle. The keys must stay spelled exactly as in the Polish bundle above, or the
 * message resolves through the parent bundle instead.
 */
public class ErrorMessageBundle_pt extends ListResourceBundle
{
  /**
   * Every row pairs a code with its translated pattern, and a null in either position makes
   * ListResourceBundle throw NullPointerException during loading. Placeholder numbers, not
   * sentence position, bind the arguments; in FRM-92818, for example, {0} receives the proxy host
   * and {1} the port. {1,number,#######} renders a whole number with no thousands separator, so
   * port 8080 stays 8080. The \n sequences split a message across lines, and the % in FRM-92700 is
   * printed literally. Any apostrophe added later must be written twice, since MessageFormat reads
   * a lone one as a quote.
   */
  private static final Object[][] sMessageStrings = {
    {"FRM-92000","erro interno: não é possível ter acesso à classe Java"},
    {"FRM-92010","Erro fatal: O parâmetro serverArgs não está definido ou está em branco."},
    {"FRM-92020","URL inválido {0} enviado para o navegador com o destino {1}.\ndetalhes completos: {2}"},
    {"FRM-92022","não é possível enviar o URL {0} para o navegador com o destino {1}.\ndetalhes completos: {2}"},
    {"FRM-92030","erro interno: não existe nenhuma entrada do registo para handleClassId={0}"},
    {"FRM-92040","erro interno: não é possível encontrar a classe Java"},
    {"FRM-92050","erro fatal: não é possível ligar ao servidor: {0}:{1,number,#######}"},
    {"FRM-92052","erro fatal: não é possível ligar ao servidor no URL {0}"},
    {"FRM-92060","erro fatal: não é possível ligar ao servidor:\nespecificação do computador incorrecta: {0}:{1,number,#######}"},
    {"FRM-92062","erro fatal: não é possível ligar ao servidor:\nespecificação do URL incorrecta: {0}"},
    {"FRM-92070","erro interno: não é possível colocar em instâncias a classe Java"},
    {"FRM-92080","erro fatal: não é possível executar o comando: {0} {1}.\ndetalhes completos: {2}"},
    {"FRM-92089","erro fatal inesperado na inicialização da interface do utilizador da applet"},
    {"FRM-92090","erro fatal inesperado no código de Java do cliente durante a inicialização"},
    {"FRM-92091","erro fatal inesperado no código de Java do cliente"},
    {"FRM-92102","Ocorrência de erro na rede ou falha do servidor.\nO cliente do Forms tentou restabelecer a ligação ao Servidor {0} vez(es) sem êxito.\nSerá necessário reiniciar a aplicação."},
    {"FRM-92103","Ocorrência de erro na rede ou falha do servidor.\nSerá necessário reiniciar a aplicação."},
    {"FRM-92104","Ocorrência de erro na rede ou falha do servidor.\nO pedido foi enviado para o servidor da aplicação incorrecto (e não para o servidor que criou a sessão).\nO cliente do Forms tentou migrar a sessão {0} vez(es) sem êxito.\nSerá necessário reiniciar a aplicação."},
    {"FRM-92110","As senhas novas não correspondem. É necessário que sejam idênticas. Falha na alteração das senhas."},
    {"FRM-92120","Erro fatal: falta o ficheiro de registo {0}."},
    {"FRM-92150","Erro fatal: a versão do Web Client é demasiado recente."},
    {"FRM-92160","Erro fatal: a versão do Web Client é demasiado antiga."},
    {"FRM-92180","Erro fatal: Não é possível ao JavaScript obter o URL do servidor.\nÉ possível que esta situação ocorra se legacy_lifecycle=true e o JavaScript tiver sido desactivado.\nSe for este o caso, será necessário reactivar o JavaScript, reiniciar o navegador e reiniciar a aplicação."},
    {"FRM-92190","Não é possível ao JavaScript avaliar a expressão."},
    {"FRM-92192","O destino {0} da avaliação do JavaScript não existe."},
    {"FRM-92210","o valor {0} é inválido para o parâmetro da applet lookAndFeel. A assumir por omissão {1}."},
    {"FRM-92211","o valor {0} é inválido para o parâmetro da applet colorScheme. O Forms utilizará o colorScheme por omissão para o lookAndFeel especificado."},
    {"FRM-92220","o acesso à área de transferência do sistema foi recusado"},
    {"FRM-92410","Falha na inicialização de EndUserMonitoring.\nVerifique se {0} (especificado pelo parâmetro da applet {1}) é um URL válido."},
    {"FRM-92411","Falha de EndUserMonitoring; será desactivado."},
    {"FRM-92412","falha no envio dos dados de EndUserMonitoring"},
    {"FRM-92420","não foi possível encontrar a classe do listener {0}"},
    {"FRM-92421","não foi possível colocar em instâncias a classe do listener {0}"},
    {"FRM-92422","não foi possível inicializar a classe do listener {0}"},
    {"FRM-92430","aviso: o valor {0} inválido foi ignorado para o parâmetro {1} - a assumir por omissão {2}"},
    {"FRM-92440","O processo leve {0} foi interrompido ao aguardar por uma mensagem do servidor."},
    {"FRM-92450","O processo leve {0} foi interrompido ao aguardar pela apresentação de uma caixa de diálogo."},
    {"FRM-92460","O processo leve {0} foi interrompido ao aguardar pela paragem do processo leve de extracção de dados da LDV."},
    {"FRM-92470","incapaz de carregar a imagem {0} do item de imagem"},
    {"FRM-92471","incapaz de carregar a imagem {0} do item de botão icónico"},
    {"FRM-92480","Propriedade {0}: o valor especificado causou {1}."},
    {"FRM-92522","a impor a utilização da implementação de HTTP nativa"},
    {"FRM-92523","a impor a utilização da implementação de HTTP(S) do Forms"},
    {"FRM-92530","erro no fecho do socket: {0}"},
    {"FRM-92540","a reatribuir o buffer de saída de dados para a implementação de HTTP nativa"},
    {"FRM-92550","content-length negativo numa resposta a um GET do URL {0}"},
    {"FRM-92551","resposta negativa ({0}) a uma leitura em nome de um GET do URL {1}"},
    {"FRM-92572","Falha na ligação de HTTP do Forms: a desistir após {0} tentativas."},
    {"FRM-92574","Falha na leitura de HTTP do Forms: {0}"},
    {"FRM-92700","Aviso: Ao introduzir %, a obtenção de todos os valores pode ser demorada. Se introduzir critérios que possam reduzir a lista, o tempo de obtenção dos valores poderá ser reduzido drasticamente."},
    {"FRM-92802","A repetir ligação (tentativa {0} de {1})..."},
    {"FRM-92804","A migrar a sessão (tentativa {0} de {1})..."},
    {"FRM-92810","A ID de Sessão do Forms é {0}"},
    {"FRM-92812","A versão do Forms Applet é {0}"},
    {"FRM-92816","O modo de ligação é {0}."},
    {"FRM-92818","O host do proxy é {0} e a porta do proxy é {1}."},
    {"FRM-92820","A implementação de HTTP nativa está a ser utilizada para a ligação."},
    {"FRM-92870","A ligação de HTTP do Forms foi efectuada com êxito após {0} tentativas sem êxito."},
    {"FRM-99999","Ocorrência do erro {0}. Consulte o ficheiro de notas da versão revista (relnotes) para obter informações sobre este erro."}
  };

  /**
   * Invoked by ListResourceBundle on its first lookup; the rows are copied into an internal map at
   * that point. Later changes to the array are not seen by a bundle that has already loaded.
   */
  protected Object[][] getContents()
  {
    // Returns the single static array with no defensive copy, so a caller that modifies it changes
    // the table for all instances.
    return sMessageStrings;
  }
}
