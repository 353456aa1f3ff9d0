package kd.bos.armor.core.slots.block.degrade;

/**
 * Stand-in for the flow-control library's degrade rule; here it only names the rule type of a
 * data source.
 */
public class DegradeRule {
}
