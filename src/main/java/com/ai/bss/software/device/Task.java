/*
 * Holds the simulation clock and the name-to-value map that every property's doHandle receives
 * through the Task. A Task comes from builder().build(); initDynamicDate() then parses the HH:mm
 * start and end into Dates and creates the map and lists, and only after that are devices added
 * with addSimDevice. Each calcDevicProp call hands the Task to every property in ascending seq
 * order. Flattening, sorting and seeding defaults happen only on the first call. The caller
 * advances dynamicDate by step minutes between calls.
 */
package com.ai.bss.software.device;

import cn.hutool.core.date.DateUtil;

import com.ai.bss.software.funcalculation.GenUtils;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Task {
	private static final Logger log = LoggerFactory.getLogger(Task.class);
	/**
	 * The current simulated instant; calcDevicProp never moves it, only setDynamicDate does.
	 */
	private Date dynamicDate;
	/**
	 * The inclusive end of the run, on the same fixed day as dynamicDate.
	 */
	private Date finishTime;
	private String taskStartTime;
	private String taskEndTime;
	private String simId;
	private int interval;
	/**
	 * The number of minutes between ticks; it is read by the caller, not by calcDevicProp.
	 */
	private int step;
	/**
	 * Keyed by propName and seeded with defaults on the first calcDevicProp. It is never cleared
	 * afterwards, and callers may add their own keys, such as eventDate.
	 */
	Map<String, Object> contextParam;
	private List<Device> deviceList;
	/**
	 * False until the first calcDevicProp finishes seeding; it guards the one-time setup there.
	 */
	private boolean initPropFlag;
	/**
	 * A snapshot of all devices' properties, taken on the first calcDevicProp; devices added later
	 * are not in it.
	 */
	List<DeviceProperty> sortedDevicePropertyList;

	/**
	 * Call once after build() and before addSimDevice or calcDevicProp. It replaces any
	 * dynamicDate, finishTime, contextParam, deviceList or sortedDevicePropertyList the builder
	 * supplied and resets initPropFlag. Both times share one day, so an end earlier than the start
	 * gives a loop like RunTask's no passes.
	 */
	public Task initDynamicDate() {
		// taskStartTime must be HH:mm for the joined text to match the pattern; for example,
		// "00:00" becomes midnight on that day.
		String dateStr = GenUtils.FIX_DATE + " " + taskStartTime;
		this.dynamicDate = DateUtil.parse(dateStr, "yyyy-MM-dd HH:mm");
		dateStr = GenUtils.FIX_DATE + " " + taskEndTime;
		this.finishTime = DateUtil.parse(dateStr, "yyyy-MM-dd HH:mm");
		// Guava returns a ConcurrentHashMap, which rejects null keys and values. A property with a
		// null name fails when it is seeded; one with no default is not seeded.
		this.contextParam = Maps.newConcurrentMap();
		this.deviceList = new ArrayList<Device>();
		this.sortedDevicePropertyList = new ArrayList<DeviceProperty>();
		this.initPropFlag = false;
		return this;
	}

	/**
	 * Appends without a duplicate check, so a Device added twice contributes its properties twice.
	 * Devices added after the first calcDevicProp are ignored.
	 */
	public Task addSimDevice(Device device) {
		this.deviceList.add(device);
		return this;
	}

	/**
	 * Overwrites any existing entry under the same key, including a property's seeded default.
	 */
	public Task addValueToContextParam(String key, Object value) {
		this.contextParam.put(key, value);
		return this;
	}

	/**
	 * Runs one pass. Because properties are handled in seq order, a property that reads another
	 * needs a higher seq than that one.
	 */
	public void calcDevicProp() {
		if (!this.initPropFlag) {
			List<DeviceProperty> devicePropertyList = Lists.newArrayList();
			for (Device device : this.deviceList) {
				// Properties are taken in device order, then each device's own list order; that
				// becomes the tie order for equal seq.
				devicePropertyList.addAll(device.devicePropertyList);
			}
			// Stream.sorted is stable on this ordered stream, so properties with equal seq keep
			// the order gathered above.
			this.sortedDevicePropertyList = devicePropertyList.stream()
					.sorted(Comparator.comparing(DeviceProperty::getSeq)).collect(Collectors.toList());
			// Seeding walks the sorted order, so when two properties share a name, the later one's
			// default is the value left in the map.
			for (DeviceProperty deviceProperty : this.sortedDevicePropertyList) {
				if (deviceProperty.getDefaultPropValue() != null) {
					this.contextParam.put(deviceProperty.getPropName(), deviceProperty.getDefaultPropValue());
				}
			}
			// Set only after seeding completes; if a put throws, the next call repeats the whole
			// setup.
			this.initPropFlag = true;
		}
		// Every pass uses the same list and the same map, so a pass starts from whatever the
		// previous one left.
		for (DeviceProperty deviceProperty : this.sortedDevicePropertyList) {
			deviceProperty.doHandle(this);
		}
	}

	/**
	 * Copies each setter's value straight into the constructor and fills no defaults, so any field
	 * never set comes out null, 0 or false.
	 */
	public static class TaskBuilder {
		private Date dynamicDate;
		private Date finishTime;
		private String taskStartTime;
		private String taskEndTime;
		private String simId;
		private int interval;
		private int step;
		private Map<String, Object> contextParam;
		private List<Device> deviceList;
		private boolean initPropFlag;
		private List<DeviceProperty> sortedDevicePropertyList;

		/**
		 * Package-private; outside the package, use Task.builder().
		 */
		TaskBuilder() {
		}

		public TaskBuilder dynamicDate(Date dynamicDate) {
			this.dynamicDate = dynamicDate;
			return this;
		}

		public TaskBuilder finishTime(Date finishTime) {
			this.finishTime = finishTime;
			return this;
		}

		public TaskBuilder taskStartTime(String taskStartTime) {
			this.taskStartTime = taskStartTime;
			return this;
		}

		public TaskBuilder taskEndTime(String taskEndTime) {
			this.taskEndTime = taskEndTime;
			return this;
		}

		public TaskBuilder simId(String simId) {
			this.simId = simId;
			return this;
		}

		public TaskBuilder interval(int interval) {
			this.interval = interval;
			return this;
		}

		public TaskBuilder step(int step) {
			this.step = step;
			return this;
		}

		public TaskBuilder contextParam(Map<String, Object> contextParam) {
			this.contextParam = contextParam;
			return this;
		}

		public TaskBuilder deviceList(List<Device> deviceList) {
			this.deviceList = deviceList;
			return this;
		}

		public TaskBuilder initPropFlag(boolean initPropFlag) {
			this.initPropFlag = initPropFlag;
			return this;
		}

		public TaskBuilder sortedDevicePropertyList(List<DeviceProperty> sortedDevicePropertyList) {
			this.sortedDevicePropertyList = sortedDevicePropertyList;
			return this;
		}

		/**
		 * Passes the stored references as they are; a map or list given here becomes the Task's
		 * own until initDynamicDate replaces it.
		 */
		public Task build() {
			return new Task(dynamicDate, finishTime, taskStartTime, taskEndTime, simId, interval, step, contextParam, deviceList, initPropFlag, sortedDevicePropertyList);
		}

		@Override
		public String toString() {
			return "Task.TaskBuilder(dynamicDate=" + this.dynamicDate + ", finishTime=" + this.finishTime + ", taskStartTime=" + this.taskStartTime + ", taskEndTime=" + this.taskEndTime + ", simId=" + this.simId + ", interval=" + this.interval + ", step=" + this.step + ", contextParam=" + this.contextParam + ", deviceList=" + this.deviceList + ", initPropFlag=" + this.initPropFlag + ", sortedDevicePropertyList=" + this.sortedDevicePropertyList + ")";
		}
	}

	public static TaskBuilder builder() {
		return new TaskBuilder();
	}

	public Date getDynamicDate() {
		return this.dynamicDate;
	}

	public Date getFinishTime() {
		return this.finishTime;
	}

	public String getTaskStartTime() {
		return this.taskStartTime;
	}

	public String getTaskEndTime() {
		return this.taskEndTime;
	}

	public String getSimId() {
		return this.simId;
	}

	public int getInterval() {
		return this.interval;
	}

	public int getStep() {
		return this.step;
	}

	/**
	 * Returns the live map, not a copy; RunTask writes eventDate through it and serializes it.
	 */
	public Map<String, Object> getContextParam() {
		return this.contextParam;
	}

	public List<Device> getDeviceList() {
		return this.deviceList;
	}

	public boolean isInitPropFlag() {
		return this.initPropFlag;
	}

	/**
	 * An empty list after initDynamicDate; it is filled on the first calcDevicProp.
	 */
	public List<DeviceProperty> getSortedDevicePropertyList() {
		return this.sortedDevicePropertyList;
	}

	public void setDynamicDate(Date dynamicDate) {
		this.dynamicDate = dynamicDate;
	}

	public void setFinishTime(Date finishTime) {
		this.finishTime = finishTime;
	}

	public void setTaskStartTime(String taskStartTime) {
		this.taskStartTime = taskStartTime;
	}

	public void setTaskEndTime(String taskEndTime) {
		this.taskEndTime = taskEndTime;
	}

	public void setSimId(String simId) {
		this.simId = simId;
	}

	public void setInterval(int interval) {
		this.interval = interval;
	}

	public void setStep(int step) {
		this.step = step;
	}

	/**
	 * Replacing the map after the first pass loses the seeded defaults, because seeding does not
	 * run again while initPropFlag is true.
	 */
	public void setContextParam(Map<String, Object> contextParam) {
		this.contextParam = contextParam;
	}

	/**
	 * Has no effect on handling after the first pass unless initPropFlag is also reset.
	 */
	public void setDeviceList(List<Device> deviceList) {
		this.deviceList = deviceList;
	}

	/**
	 * Setting this to false makes the next calcDevicProp rebuild the sorted list from deviceList
	 * and seed the defaults again over the current values.
	 */
	public void setInitPropFlag(boolean initPropFlag) {
		this.initPropFlag = initPropFlag;
	}

	public void setSortedDevicePropertyList(List<DeviceProperty> sortedDevicePropertyList) {
		this.sortedDevicePropertyList = sortedDevicePropertyList;
	}

	/**
	 * Compares every field, including the clock, the map and the lists, so two tasks that are
	 * equal now can differ after one pass.
	 */
	@Override
	public boolean equals(Object o) {
		if (o == this) {
			return true;
		} else if (!(o instanceof Task)) {
			return false;
		} else {
			Task other = (Task)o;
			// canEqual lets a subclass that overrides it refuse equality, which keeps the check
			// symmetric.
			if (!other.canEqual(this)) {
				return false;
			}
			Object this$dynamicDate = this.getDynamicDate();
			Object other$dynamicDate = other.getDynamicDate();
			if (this$dynamicDate == null) {
				if (other$dynamicDate != null) {
					return false;
				}
			} else if (!this$dynamicDate.equals(other$dynamicDate)) {
				return false;
			}

			Object this$finishTime = this.getFinishTime();
			Object other$finishTime = other.getFinishTime();
			if (this$finishTime == null) {
				if (other$finishTime != null) {
					return false;
				}
			} else if (!this$finishTime.equals(other$finishTime)) {
				return false;
			}

			Object this$taskStartTime = this.getTaskStartTime();
			Object other$taskStartTime = other.getTaskStartTime();
			if (this$taskStartTime == null) {
				if (other$taskStartTime != null) {
					return false;
				}
			} else if (!this$taskStartTime.equals(other$taskStartTime)) {
				return false;
			}

			Object this$taskEndTime = this.getTaskEndTime();
			Object other$taskEndTime = other.getTaskEndTime();
			if (this$taskEndTime == null) {
				if (other$taskEndTime != null) {
					return false;
				}
			} else if (!this$taskEndTime.equals(other$taskEndTime)) {
				return false;
			}

			Object this$simId = this.getSimId();
			Object other$simId = other.getSimId();
			if (this$simId == null) {
				if (other$simId != null) {
					return false;
				}
			} else if (!this$simId.equals(other$simId)) {
				return false;
			}

			if (this.getInterval() != other.getInterval()) {
				return false;
			} else if (this.getStep() != other.getStep()) {
				return false;
			} else {
				Object this$contextParam = this.getContextParam();
				Object other$contextParam = other.getContextParam();
				if (this$contextParam == null) {
					if (other$contextParam != null) {
						return false;
					}
				} else if (!this$contextParam.equals(other$contextParam)) {
					return false;
				}

				Object this$deviceList = this.getDeviceList();
				Object other$deviceList = other.getDeviceList();
				if (this$deviceList == null) {
					if (other$deviceList != null) {
						return false;
					}
				} else if (!this$deviceList.equals(other$deviceList)) {
					return false;
				}

				if (this.isInitPropFlag() != other.isInitPropFlag()) {
					return false;
				} else {
					Object this$sortedDevicePropertyList = this.getSortedDevicePropertyList();
					Object other$sortedDevicePropertyList = other.getSortedDevicePropertyList();
					if (this$sortedDevicePropertyList == null) {
						if (other$sortedDevicePropertyList != null) {
							return false;
						}
					} else if (!this$sortedDevicePropertyList.equals(other$sortedDevicePropertyList)) {
						return false;
					}

					return true;
				}
			}
		}
	}

	protected boolean canEqual(Object other) {
		return other instanceof Task;
	}

	/**
	 * Mixes the same fields as equals, using multiplier 59 and 43 for null. Because dynamicDate
	 * and contextParam change during a run, the hash changes too, so a running Task should not
	 * serve as a key in a hash-based map or set.
	 */
	@Override
	public int hashCode() {
		int PRIME = 59;
		int result = 1;
		Object $dynamicDate = this.getDynamicDate();
		result = result * PRIME + ($dynamicDate == null ? 43 : $dynamicDate.hashCode());
		Object $finishTime = this.getFinishTime();
		result = result * PRIME + ($finishTime == null ? 43 : $finishTime.hashCode());
		Object $taskStartTime = this.getTaskStartTime();
		result = result * PRIME + ($taskStartTime == null ? 43 : $taskStartTime.hashCode());
		Object $taskEndTime = this.getTaskEndTime();
		result = result * PRIME + ($taskEndTime == null ? 43 : $taskEndTime.hashCode());
		Object $simId = this.getSimId();
		result = result * PRIME + ($simId == null ? 43 : $simId.hashCode());
		result = result * PRIME + this.getInterval();
		result = result * PRIME + this.getStep();
		Object $contextParam = this.getContextParam();
		result = result * PRIME + ($contextParam == null ? 43 : $contextParam.hashCode());
		Object $deviceList = this.getDeviceList();
		result = result * PRIME + ($deviceList == null ? 43 : $deviceList.hashCode());
		// Uses distinct constants for true and false, so the flag still shifts the hash.
		result = result * PRIME + (this.isInitPropFlag() ? 79 : 97);
		Object $sortedDevicePropertyList = this.getSortedDevicePropertyList();
		result = result * PRIME + ($sortedDevicePropertyList == null ? 43 : $sortedDevicePropertyList.hashCode());
		return result;
	}

	@Override
	public String toString() {
		// Includes the whole map and both lists, so the text grows with the number of properties.
		return "Task(dynamicDate=" + this.getDynamicDate() + ", finishTime=" + this.getFinishTime() + ", taskStartTime=" + this.getTaskStartTime() + ", taskEndTime=" + this.getTaskEndTime() + ", simId=" + this.getSimId() + ", interval=" + this.getInterval() + ", step=" + this.getStep() + ", contextParam=" + this.getContextParam() + ", deviceList=" + this.getDeviceList() + ", initPropFlag=" + this.isInitPropFlag() + ", sortedDevicePropertyList=" + this.getSortedDevicePropertyList() + ")";
	}

	/**
	 * Stores each argument as given, with no copying or checks.
	 */
	public Task(Date dynamicDate, Date finishTime, String taskStartTime, String taskEndTime, String simId, int interval, int step, Map<String, Object> contextParam, List<Device> deviceList, boolean initPropFlag, List<DeviceProperty> sortedDevicePropertyList) {
		this.dynamicDate = dynamicDate;
		this.finishTime = finishTime;
		this.taskStartTime = taskStartTime;
		this.taskEndTime = taskEndTime;
		this.simId = simId;
		this.interval = interval;
		this.step = step;
		this.contextParam = contextParam;
		this.deviceList = deviceList;
		this.initPropFlag = initPropFlag;
		this.sortedDevicePropertyList = sortedDevicePropertyList;
	}

}
