package records;

/** No transaction record exists for the tag address; only its simple name is reported. */
public final class MissingRecord extends Exception {
}
