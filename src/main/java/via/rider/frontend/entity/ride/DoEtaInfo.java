/*
 * Pairs a flag with a list of DoEtaText entries, both read by Jackson through the annotated
 * constructor and written back under the same keys.
 */
package via.rider.frontend.entity.ride;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import java.io.Serializable;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class DoEtaInfo implements Serializable {
    @JsonProperty("do_eta_predicated_by_algo")
    private Boolean mDoEtaPredicatedByAlgo;
    private List<DoEtaText> mDoEtaTexts;

    @JsonCreator
    public DoEtaInfo(@JsonProperty("do_eta_predicated_by_algo") Boolean doEtaPredicatedByAlgo,
                     @JsonProperty("do_eta_texts") List<DoEtaText> doEtaTexts) {
        mDoEtaPredicatedByAlgo = doEtaPredicatedByAlgo;
        mDoEtaTexts = doEtaTexts;
    }

    @JsonProperty("do_eta_texts")
    public List<DoEtaText> getDoEtaTexts() {
        return mDoEtaTexts;
    }

    /**
     * With a boxed Boolean return type, Jackson would not take this as a getter from the "is"
     * prefix alone, so the explicit annotation is what gets it written. Null means the key was
     * absent.
     */
    @JsonProperty("do_eta_predicated_by_algo")
    public Boolean isDoEtaPredicatedByAlgo() {
        return mDoEtaPredicatedByAlgo;
    }
}
