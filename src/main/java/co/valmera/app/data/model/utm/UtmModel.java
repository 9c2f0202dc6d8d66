/*
 * Install campaign details fixed at construction; the fields are private with no getters, so only
 * reflection, as a JSON serializer uses, reads them.
 */
package co.valmera.app.data.model.utm;

/** The install's campaign (UTM) details. */
public class UtmModel {
    private final String source, medium, campaign, term, content, anid;

    public UtmModel(String source, String medium, String campaign, String term, String content, String anid) {
        this.source = source;
        this.medium = medium;
        this.campaign = campaign;
        this.term = term;
        this.content = content;
        this.anid = anid;
    }
}
