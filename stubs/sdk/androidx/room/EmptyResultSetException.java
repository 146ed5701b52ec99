// A stand-in for room-rxjava2's EmptyResultSetException (androidx.room:room-rxjava2), because that
// artifact is not served here: the error a Single query gives when it finds no row.
package androidx.room;

public class EmptyResultSetException extends RuntimeException {
    public EmptyResultSetException(String message) {
        super(message);
    }
}
