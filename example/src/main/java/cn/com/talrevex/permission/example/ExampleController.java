/*
 * Exposes sample endpoints guarded three ways: /orders/list by the URI interceptor, /report by a
 * fixed index and /order/{id} by an index built from the path. /me/resources lists the current
 * user's indexes. A PermissionSystemException raised while handling these requests becomes a 403
 * response.
 */
package cn.com.talrevex.permission.example;

import cn.com.talrevex.permission.client.PermissionClient;
import cn.com.talrevex.permission.client.exception.PermissionSystemException;
import cn.com.talrevex.permission.client.integration.aop.ResourceVerify;
import cn.com.talrevex.permission.client.integration.user.UserInfoBridge;

import java.util.Set;

import javax.annotation.Resource;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class ExampleController {

    @Resource
    private PermissionClient permissionClient;
    @Resource
    private UserInfoBridge userInfoBridge;

    /**
     * The same property ExampleApplication passes to the interceptor, while the annotations below
     * name their sheet directly.
     */
    @Value("${example.sheet-key}")
    private String sheetKey;

    /**
     * Checked by PermissionClientInterceptor against its URI.
     */
    @GetMapping("/orders/list")
    public String orders() {
        return "orders";
    }

    @ResourceVerify(sheetKey = "example", resourceIndex = "report:view")
    @GetMapping("/report")
    public String report() {
        return "report";
    }

    /**
     * The expression is evaluated against the method's arguments: for /order/42, #id is "42" and
     * the index is order:42.
     */
    @ResourceVerify(sheetKey = "example", resourceIndexEL = "'order:' + #id")
    @GetMapping("/order/{id}")
    public String order(@PathVariable String id) {
        return "order " + id;
    }

    @GetMapping("/me/resources")
    public Set<String> myResources() {
        // The user id comes from the header interceptor. For user 1 the example's test expects
        // /orders/list, report:view and order:42.
        return permissionClient.findAllUserHasResourceIndex(sheetKey, userInfoBridge.getCurrentUserId());
    }

    @ExceptionHandler(PermissionSystemException.class)
    public ResponseEntity<String> refuse(PermissionSystemException e) {
        // The exception's message becomes the response body.
        return ResponseEntity.status(HttpStatus.FORBIDDEN).body(e.getMessage());
    }
}
