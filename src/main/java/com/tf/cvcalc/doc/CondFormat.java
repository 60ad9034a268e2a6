package com.tf.cvcalc.doc;

import java.util.ArrayList;
import java.util.List;

/**
 * A conditional format: the cells it covers and its rules (at most three in BIFF8), in order.
 */
public class CondFormat {
	private CondFormatRange range;
	private final List<CondFormatRule> rules = new ArrayList<>();

	public CondFormat(CondFormatRange range) {
		this.range = range;
	}

	public CondFormatRange getRange() {
		return range;
	}

	public List<CondFormatRule> getRules() {
		return rules;
	}

	public void addRule(CondFormatRule rule) {
		rules.add(rule);
	}
}
