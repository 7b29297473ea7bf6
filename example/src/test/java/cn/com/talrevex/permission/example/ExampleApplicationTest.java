/*
 * Drives the example through MockMvc against a local PermissionServer that is started before the
 * Spring context exists. The tests cover granted and refused users on each kind of guard, requests
 * that name no user, misconfigured annotations, and an interceptor that has no sheet key.
 */
package cn.com.talrevex.permission.example;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import cn.com.talrevex.permission.client.exception.PermissionSystemException;
import cn.com.talrevex.permission.client.integration.aop.ResourceVerify;
import cn.com.talrevex.permission.client.integration.user.UserInfoBridge;
import cn.com.talrevex.permission.client.integration.web.PermissionClientInterceptor;
import cn.com.talrevex.permission.service.PermissionServer;

import java.util.Properties;

import javax.annotation.Resource;

import org.junit.jupiter.api.Test;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.context.TestConfiguration;
import org.springframework.context.annotation.Bean;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;
import org.springframework.test.web.servlet.MockMvc;

/**
 * The example against the stand-in server and its bundled seed: user 1 holds the sheet's resources
 * through a role, user 2 holds none.
 */
@SpringBootTest
@AutoConfigureMockMvc
class ExampleApplicationTest {

    /**
     * Registered as a bean, so calls reach its annotated methods through the Spring container,
     * where the guard applies.
     */
    static class Guarded {
        /**
         * This annotation names no sheet key, so calling it is expected to fail with a
         * PermissionSystemException cause.
         */
        @ResourceVerify(resourceIndex = "report:view")
        public String withoutSheetKey() {
            return "ran";
        }

        /**
         * The index is the argument itself: a blank one is refused, and report:view passes for
         * user 1.
         */
        @ResourceVerify(sheetKey = "example", resourceIndexEL = "#index")
        public String byIndex(String index) {
            return "ran";
        }
    }

    @TestConfiguration
    static class GuardedConfiguration {
        @Bean
        Guarded guarded() {
            return new Guarded();
        }
    }

    static final PermissionServer SERVER;

    static {
        Properties settings = new Properties();
        // Port 0 lets the server pick a free port, which getPort reports below.
        settings.setProperty("permission-service.port", "0");
        SERVER = PermissionServer.start(settings);
    }

    @DynamicPropertySource
    static void server(DynamicPropertyRegistry registry) {
        // The supplier reads the port only when the context starts, after the static block has
        // run.
        registry.add("permission-service.url", () -> "http://localhost:" + SERVER.getPort());
    }

    @Resource
    private MockMvc mockMvc;
    @Resource
    private Guarded guarded;
    @Resource
    private UserInfoBridge userInfoBridge;

    @Test
    void grantedUserPassesAndTheOtherIsRefused() throws Exception {
        // Each path stands for one kind of guard: the URI interceptor, a fixed index, and an index
        // built from the path variable.
        for (String path : new String[]{"/orders/list", "/report", "/order/42"}) {
            mockMvc.perform(get(path).header("X-User-Id", "1")).andExpect(status().isOk());
            mockMvc.perform(get(path).header("X-User-Id", "2")).andExpect(status().isForbidden());
        }
        // content().json compares leniently, so the order of the returned set does not matter.
        mockMvc.perform(get("/me/resources").header("X-User-Id", "1"))
                .andExpect(content().json("[\"/orders/list\",\"report:view\",\"order:42\"]"));
    }

    @Test
    void refusesRequestsWithoutUser() throws Exception {
        // With no X-User-Id header, both the URI interceptor and the annotation refuse the
        // request.
        mockMvc.perform(get("/orders/list")).andExpect(status().isForbidden());
        mockMvc.perform(get("/report")).andExpect(status().isForbidden());
    }

    @Test
    void refusesMisconfiguredGuards() {
        // These calls bypass MockMvc, so no header interceptor runs and the user is set on the
        // bridge directly. The finally block clears it for later tests.
        userInfoBridge.setCurrentUserId(1L);
        try {
            // The guard's refusal arrives wrapped, with PermissionSystemException as its cause.
            assertThatThrownBy(guarded::withoutSheetKey).hasCauseInstanceOf(PermissionSystemException.class);
            assertThatThrownBy(() -> guarded.byIndex(" ")).hasCauseInstanceOf(PermissionSystemException.class);
            assertThat(guarded.byIndex("report:view")).isEqualTo("ran");
        } finally {
            userInfoBridge.clearCurrentUserId();
        }
    }

    @Test
    void blankInterceptorSheetKeyLetsEveryRequestThrough() throws Exception {
        // A new interceptor has no sheet key, and preHandle returns true with neither the Spring
        // context nor a handler.
        assertThat(new PermissionClientInterceptor().preHandle(new MockHttpServletRequest("GET", "/orders/list"),
                new MockHttpServletResponse(), null)).isTrue();
    }
}
