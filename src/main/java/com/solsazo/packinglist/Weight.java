/*
 * Plain holder of two independent doubles, pounds and ounces, each with its own getter and setter;
 * nothing here converts between them or limits their range.
 */
package com.solsazo.packinglist;

/**
 * A weight in pounds and ounces.
 */
public class Weight
{
	private double weightInPounds;
	private double weightInOunces;

	public double getWeightInPounds()
	{
		return weightInPounds;
	}

	public void setWeightInPounds(double weightInPounds)
	{
		this.weightInPounds = weightInPounds;
	}

	public double getWeightInOunces()
	{
		return weightInOunces;
	}

	public void setWeightInOunces(double weightInOunces)
	{
		this.weightInOunces = weightInOunces;
	}
}
