package kd.bos.cache;

/**
 * Stand-in for the platform's session-less distributed cache region; nothing here reads or
 * writes it.
 */
public class DistributeSessionlessCache {
}
