package app.io;

/**
 * What a GameClient's handle is cast to before it is used as the connection; ConnectionManager is
 * the one implementation.
 */
public interface NetBase {
}
