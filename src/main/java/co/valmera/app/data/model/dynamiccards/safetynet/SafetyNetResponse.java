/*
 * Holds the two integrity verdict flags as read-only booleans; either one reads false when it was
 * not set.
 */
package co.valmera.app.data.model.dynamiccards.safetynet;

/** The device-integrity verdict, once checked. */
public class SafetyNetResponse {
    private boolean ctsProfileMatch;
    private boolean basicIntegrity;

    public boolean isCtsProfileMatch() {
        return ctsProfileMatch;
    }

    public boolean isBasicIntegrity() {
        return basicIntegrity;
    }
}
