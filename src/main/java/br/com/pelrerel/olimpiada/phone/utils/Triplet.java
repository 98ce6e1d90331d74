package br.com.pelrerel.olimpiada.phone.utils;

/**
 * Three values, like android.util.Pair, with public fields that can be written.
 */
public class Triplet<A, B, C>
{
	public A first;
	public B second;
	public C third;
	
	public Triplet(A first, B second, C third)
	{
		this.first = first;
		this.second = second;
		this.third = third;
	}
}
