package com.dravivik.util.math;

import java.io.Serializable;

// A more precise mutable Double.
public class BigVar extends BigVal implements Cloneable, Serializable {
	private static final long serialVersionUID = 3884068783672288176L;

	public BigVar() {
	}

	public BigVar(double v) {
		super(v);
	}

	public BigVar(long vm, double vd) {
		super(vm, vd);
	}

	public BigVar(BigVal t) {
		super(t);
	}

	public BigVar(Big t) {
		super(t);
	}

	@Override
	public boolean equals(Object o) {
		if(o == null) {
			return false;
		}
		if(o == this) {
			return true;
		}
		if(o.getClass() == BigVar.class) {
			BigVar b = (BigVar)o;
			return m == b.m && d == b.d;
		}
		return false;
	}

	public BigVar cloneBigVar() throws CloneNotSupportedException {
		return (BigVar)this.clone();
	}

	// Set the main part of the value.
	public void setMajor(long v) {
		m = v;
	}

	// Set the delta or decimal part of the value.
	public void setDelta(double v) {
		// No carry is done here; a delta of 1 or more stays until an arithmetic call moves it.
		d = v;
	}

	// Overwritten the current value with v.
	public void set(double v) {
		m = (long)v;
		d = v - m;
	}

	// Overwritten the current value with (vm + vd).
	public void set(long vm, double vd) {
		long v = (long)vd;
		m = vm + v;
		d = vd - v;
	}

	// Overwritten the current value with t.
	public void set(BigVal t) {
		m = t.m;
		d = t.d;
	}

	// Overwritten the current value with t.
	public void set(Big t) {
		m = t.major();
		d = t.delta();
	}

	// Added the current value with (vm + vd).
	public void add(long vm, double vd) {
		m += vm;
		vm = (long)vd;
		m += vm;
		vd = d + (vd - vm);
		vm = (long)vd;
		m += vm;
		d = vd - vm;
	}

	// Added the current value with v.
	public void add(double v) {
		long vm = (long)v;
		add(vm, v - vm);
	}

	// Added the current value with t.
	public void add(BigVal t) {
		add(t.m, t.d);
	}

	// Added the current value with t.
	public void add(Big t) {
		add(t.major(), t.delta());
	}

	// Subducted the current value with (vm + vd).
	public void sub(long vm, double vd) {
		m -= vm;
		vm = (long)vd;
		m -= vm;
		vd = d - (vd - vm);
		// vd now holds the resulting decimal part, so its whole part is carried into m
		vm = (long)vd;
		m += vm;
		d = vd - vm;
	}

	// Subducted the current value with v.
	public void sub(double v) {
		long vm = (long)v;
		sub(vm, v - vm);
	}

	// Subducted the current value with t.
	public void sub(BigVal t) {
		sub(t.m, t.d);
	}

	// Subducted the current value with t.
	public void sub(Big t) {
		sub(t.major(), t.delta());
	}

	// Multiplied the current value with (vm + vd).
	public void mul(long vm, double vd) {
		double mvm = m * vm;
		double mvd = m * vd;
		double dvm = d * vm;
		double dvd = d * vd;
		long mvmm = (long)mvm;
		long mvdm = (long)mvd;
		long dvmm = (long)dvm;
		long dvdm = (long)dvd;
		vm = mvmm + mvdm + dvmm + dvdm;
		vd = mvm - mvmm + mvd - mvdm + dvm - dvmm + dvd - dvdm;
		mvmm = (long)vd;
		m = vm + mvmm;
		d = vd - mvmm;
	}

	// Multiplied the current value with v.
	public void mul(double v) {
		long vm = (long)v;
		mul(vm, v - vm);
	}

	// Multiplied the current value with t.
	public void mul(BigVal t) {
		mul(t.m, t.d);
	}

	// Multiplied the current value with t.
	public void mul(Big t) {
		mul(t.major(), t.delta());
	}

	// Divided the current value with (vm + vd).
	public void div(long vm, double vd) {
		div(vm + vd);
	}

	// Divided the current value with v.
	public void div(double v) {
		double vm = m / v;
		double vd = d / v;
		long mm = (long)vm;
		long md = (long)vd;
		double dd = (vm + vd) - (mm + md);
		long dm = (long)dd;
		m = mm + md + dm;
		d = dd - dm;
	}

	// Divided the current value with t.
	public void div(BigVal t) {
		div(t.m, t.d);
	}

	// Divided the current value with t.
	public void div(Big t) {
		div(t.major(), t.delta());
	}
}
