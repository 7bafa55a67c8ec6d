package me.solvino.common.base

/**
 * The presenter side of the MVP base: V is the view it drives, M its model type.
 */
interface BasePresenter<V, M> {
    fun destroy()
}

/**
 * The model side of the MVP base. It asks nothing of a model, so any type serves.
 */
typealias BaseModel = Any
