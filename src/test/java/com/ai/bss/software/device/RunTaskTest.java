/*
 * Runs RunTask.main once and checks the per-tick context maps it prints. Each output line
 * containing an "eventDate" key is parsed as JSON from its first brace and keyed by that time.
 * Because toMap throws on a repeated key, any time printed twice would fail the test before the
 * assertions run.
 */
package com.ai.bss.software.device;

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
class RunTaskTest {

    @Test
    void logsOneContextMapPerTickOfTheDay(CapturedOutput output) {
        RunTask.main(new String[0]);

        Map<String, JSONObject> ticks = output.getOut().lines().filter(line -> line.contains("\"eventDate\""))
                .map(line -> JSON.parseObject(line.substring(line.indexOf('{'))))
                .collect(Collectors.toMap(tick -> tick.getString("eventDate"), tick -> tick));
        // The keys include 08:00 and 08:05, and 288 distinct times matches 24 × 60 / 5 five-minute
        // ticks over a day.
        assertEquals(288, ticks.size());
        assertEquals(1, ticks.get("00:00").getIntValue("储能充电状态"));
        assertEquals(108.3333, ticks.get("00:00").getDoubleValue("储能剩余电能"));
        assertEquals(0.75, ticks.get("08:00").getDoubleValue("电网电价"));
        assertEquals(300.0, ticks.get("08:00").getDoubleValue("用电功率"));
        assertEquals(100.0, ticks.get("08:00").getDoubleValue("发电功率"));
        // Generation power is expected to rise by 1.0 from one tick to the next, from 100.0 at
        // 08:00.
        assertEquals(101.0, ticks.get("08:05").getDoubleValue("发电功率"));
        assertEquals(2, ticks.get("12:00").getIntValue("储能充电状态"));
    }
}
