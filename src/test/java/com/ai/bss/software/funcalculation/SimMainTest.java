/*
 * Runs SimMain.main once and collects every printed line containing "eventDate" as a JSON map
 * keyed by its tick time. A repeated time would make toMap throw. The test expects 288 distinct
 * ticks and spot-checks prices, power and derived values.
 */
package com.ai.bss.software.funcalculation;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;

@ExtendWith(OutputCaptureExtension.class)
class SimMainTest {

    @Test
    void logsOneContextMapPerTickOfTheDay(CapturedOutput output) {
        SimMain.main(new String[0]);

        Map<String, JSONObject> ticks = output.getOut().lines().filter(line -> line.contains("\"eventDate\""))
                .map(line -> JSON.parseObject(line.substring(line.indexOf('{'))))
                .collect(Collectors.toMap(tick -> tick.getString("eventDate"), tick -> tick));
        assertEquals(288, ticks.size());
        // The price is expected to step from 0.33 to 1.33 exactly at the 10:00 tick.
        assertEquals(0.33, ticks.get("09:55").getDoubleValue("电价"));
        assertEquals(1.33, ticks.get("10:00").getDoubleValue("电价"));
        assertEquals(183.0, ticks.get("14:55").getDoubleValue("发电功率"));
        assertEquals(143.0, ticks.get("18:55").getDoubleValue("发电功率"));
        // The derived values are expected rounded to four decimal places.
        assertEquals(24.0508, ticks.get("14:55").getDoubleValue("节能电网费用"));
        assertEquals(0.5247, ticks.get("14:55").getDoubleValue("实时电价"));
    }
}
