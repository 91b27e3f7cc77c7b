/*
 * Posts JSON bodies to /aviator/calculation through MockMvc in a full Spring Boot context and
 * reads the ResponseResult fields. The body carries the expression under "express" and the
 * variables as the other keys. Every outcome, including failures, is expected to answer HTTP 200.
 * Errors are reported only through success false and a message.
 */
package com.ai.bss.software.funcalculation;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.ResultActions;

@SpringBootTest
@AutoConfigureMockMvc
class AviatorControllerTest {

    @Autowired
    private MockMvc mockMvc;

    private ResultActions calculate(String body) throws Exception {
        return mockMvc.perform(post("/aviator/calculation").contentType(MediaType.APPLICATION_JSON).content(body))
                .andExpect(status().isOk());
    }

    @Test
    void evaluatesThePostedExpressionWithThePostedVariables() throws Exception {
        // 0.33 × 150 = 49.5, and 49.5 / 7 = 7.071428…, which is expected back rounded to four
        // places as 7.0714.
        calculate("{\"express\":\"(电价 * 用电功率) / 7\",\"电价\":0.33,\"用电功率\":150}")
                .andExpect(jsonPath("$.success").value(true))
                .andExpect(jsonPath("$.data").value(7.0714));
    }

    @Test
    void answersAnErrorForAMissingEmptyOrRefusedExpression() throws Exception {
        // A missing "express" key and an empty expression are expected to give two different
        // messages.
        calculate("{\"a\":1}").andExpect(jsonPath("$.success").value(false))
                .andExpect(jsonPath("$.message").value("缺少函数表达式 express 参数"));
        calculate("{\"express\":\"\"}").andExpect(jsonPath("$.success").value(false))
                .andExpect(jsonPath("$.message").value("缺少函数表达式 express 错误"));
        // For a syntax error only the presence of a message is checked, not its wording.
        calculate("{\"express\":\"1 +\"}").andExpect(jsonPath("$.success").value(false))
                .andExpect(jsonPath("$.message").isNotEmpty());
        // Assignment is expected to be refused, with the evaluator's own message passed back.
        calculate("{\"express\":\"a = 2\",\"a\":1}").andExpect(jsonPath("$.success").value(false))
                .andExpect(jsonPath("$.message").value("Feature.Assignment is not enabled"));
    }
}
