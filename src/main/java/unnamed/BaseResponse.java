package unnamed;

/**
 * Base type of the results the map services return.
 */
public class BaseResponse {
}
