package cn.com.talrevex.boot.exception;

/**
 * Stand-in of the maker's framework: a checked business error with a message.
 */
public class BizException extends Exception {

    public BizException(String message) {
        super(message);
    }
}
