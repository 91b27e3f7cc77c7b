/*
 * Holds one simulated data-generation run: a time window, the devices, and a concurrent context
 * map of variable values. Callers must call initDynamicDate first, since it creates the map and
 * the lists that the add methods fill. calcDevicProp then passes the task to each device and
 * evaluates each registered property's expressions in order against the context. Results are
 * written back, so later properties can read earlier ones.
 */
package com.ai.bss.software.funcalculation;

import cn.hutool.core.date.DateUtil;

import com.google.common.collect.Maps;
import com.googlecode.aviator.AviatorEvaluator;
import com.googlecode.aviator.Expression;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.extern.slf4j.Slf4j;

@AllArgsConstructor(access = AccessLevel.PACKAGE)//初始化所有字段
@Builder//注入builder模式代码实现
@Data//注入常用函数代码实现
@Slf4j
public class DatagenTask {
	 private Date dynamicDate; 
    private Date finishTime; 
    private String taskStartTime;
    private String taskEndTime;
    private String simId;
    private int interval;//推送间隔
    private int step;//步长
    Map<String,Object> contextParam;
    private List<SimDevice> deviceList;
    private List<ExpressPropInfo> expressPropInfoList;
    
    
    /**
     * Must run before any add method, because it replaces the context map and both lists and drops
     * anything set through the builder. It builds start and end by joining GenUtils.FIX_DATE with
     * the HH:mm times.
     */
    public DatagenTask   initDynamicDate() {
    	 String dateStr = GenUtils.FIX_DATE + " " + taskStartTime;
    	 dynamicDate = DateUtil.parse(dateStr,"yyyy-MM-dd HH:mm");
    	 dateStr = GenUtils.FIX_DATE + " " + taskEndTime;
    	 finishTime = DateUtil.parse(dateStr,"yyyy-MM-dd HH:mm");
    	 contextParam=Maps.newConcurrentMap();
    	 deviceList = new ArrayList<>();
    	 expressPropInfoList =new ArrayList<>();
    	 return this;
    }	

    public  DatagenTask addSimDevice(SimDevice device) {
    	this.deviceList.add(device);
    	return this;
    }
    
    public DatagenTask  addValueToContextParam(String key,Object value) {
    	this.contextParam.put(key, value);
    	return this;
    }
    
    
    public  DatagenTask   addExpressPropInfo(ExpressPropInfo expressPropInfo) {
    	this.expressPropInfoList.add(expressPropInfo);
    	return this;
    }
    
    public void calcDevicProp() {
    	// Cleared first, so only entries added after this point, during the device pass, are
    	// evaluated below.
    	this.expressPropInfoList= new ArrayList<>();
    	for(SimDevice simDevice :this.deviceList) {
    		simDevice.calcDeviceProp(this);
    	}
    	//计算表达式的值并赋值到上下文中
    	for(ExpressPropInfo expressObj :this.expressPropInfoList) {
    		boolean calcFlag = false;
    		for(AviatorExpression express:expressObj.getAviatorExpressionList()) {
    			Expression compiledExp = AviatorEvaluator.compile(express.getAviatorExpression());
      			Object  result =   compiledExp.execute(this.getContextParam());
      			// A Boolean acts as a condition: false tries the next expression, while true
      			// stores trueValue and the optional calculated value, then stops. For temp=20 with
      			// conditions temp>30 and temp>10, the first is skipped and the second wins.
      			if(result instanceof Boolean) {
      				if(!(Boolean) result){
      					continue;
      				}
      				calcFlag =true;
      				// The context is a concurrent map, which rejects null values, so nulls are
      				// never put.
      				if(Objects.nonNull(express.getTrueValue())) {
      					this.addValueToContextParam(expressObj.getPropName(), express.getTrueValue());
      				}
      				
      				if(Objects.nonNull(express.getCalcAviatorExpression())) {
      					Expression compiledExp2 = AviatorEvaluator.compile(express.getCalcAviatorExpression());
      	      			Object  calcValue =   compiledExp2.execute(this.getContextParam());	
      	      			if(calcValue instanceof  Double) {
      	            		calcFlag =true;
      	      				String propValue = GenUtils.DF.format(calcValue);  
      	      				this.addValueToContextParam(expressObj.getPropName(), Double.valueOf(propValue));
      	            	}
      				}
      				break;
     			}else if(result instanceof  Double) {
               		calcFlag =true;
               		String propValue = GenUtils.DF.format(result);  
                	this.addValueToContextParam(expressObj.getPropName(), Double.valueOf(propValue));
     			}
     			else if(Objects.nonNull(result)) {
     				calcFlag =true;
     				this.addValueToContextParam(expressObj.getPropName(), result);
     			}
    		}
    		// The default applies only when nothing was stored in this pass and no earlier pass
    		// left a value for the property.
    		if(!calcFlag &&!this.getContextParam().containsKey(expressObj.getPropName())&&Objects.nonNull(expressObj.getDefaultPropValue())) {
    			this.addValueToContextParam(expressObj.getPropName(), expressObj.getDefaultPropValue());
    		}
    	}
    	
     }


}
