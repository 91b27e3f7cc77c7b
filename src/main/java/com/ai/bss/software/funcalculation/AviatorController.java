/*
 * Exposes a POST endpoint that compiles an expression sent in the request body and evaluates it
 * against that same body. It returns the value, or an error message, in a ResponseResult. One
 * evaluator instance, configured once in a static block, serves every request.
 */
package com.ai.bss.software.funcalculation;

import com.ai.bss.infrastructure.protocol.ResponseResult;
import com.alibaba.fastjson.JSON;
import com.googlecode.aviator.AviatorEvaluator;
import com.googlecode.aviator.AviatorEvaluatorInstance;
import com.googlecode.aviator.Expression;
import com.googlecode.aviator.Feature;
import com.googlecode.aviator.Options;

import java.text.DecimalFormat;
import java.util.Collections;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.StringUtils;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/aviator")
public class AviatorController {
	private static final Logger log = LoggerFactory.getLogger(AviatorController.class);

	private static final AviatorEvaluatorInstance EVALUATOR = AviatorEvaluator.newInstance();

	static {
		// Limits the evaluator to the features passed to asSet (here none) and to no Java classes,
		// before any request compiles with it.
		EVALUATOR.setOption(Options.FEATURE_SET, Feature.asSet());
		EVALUATOR.setOption(Options.ALLOWED_CLASS_SET, Collections.emptySet());
	}
	
	@PostMapping("/calculation")
	@ResponseBody
	public ResponseResult<Object> calculation(@RequestBody Map<String,Object> param) {
		log.info(JSON.toJSONString(param));
		if(!param.containsKey("express")) {
			return ResponseResult.error("缺少函数表达式 express 参数");
		}
		String express =(String)param.get("express");
		if(StringUtils.isEmpty(express)) {
			return ResponseResult.error("缺少函数表达式 express 错误");
		}
		try {
			Expression compiledExp = EVALUATOR.compile(express);
			// The whole request map, including the express entry itself, supplies the expression's
			// variables.
			Object  result =   compiledExp.execute(param);
			if(result instanceof  Double) {
				// The shared format is cloned per call because a DecimalFormat is not safe for
				// concurrent use; the formatted text is parsed back so the response still carries
				// a Double.
				String propValue = ((DecimalFormat) GenUtils.DF.clone()).format(result);  
				return ResponseResult.sucess(Double.valueOf(propValue));
			}
			else {
				return ResponseResult.sucess(result);
			}
		}catch(Exception e) {
			return  ResponseResult.error(e.getMessage());
		}
		 
	}
}
