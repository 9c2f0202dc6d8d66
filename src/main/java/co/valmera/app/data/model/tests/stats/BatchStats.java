package co.valmera.app.data.model.tests.stats;

/** A batch's results in a test (the student's screen receives it but shows nothing of it). */
public class BatchStats {
}
