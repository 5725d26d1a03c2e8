/*
 * Gives callers PerformanceMonitor's full and currently running data maps, and resets the monitor,
 * returning a fixed confirmation string.
 */
package br.com.callevia.performance

class AnalyzerHelper {
    fun getData(): Map<String, PerformanceMonitor.Dados> {
        return PerformanceMonitor.all
    }

    fun reset(): String {
        PerformanceMonitor.reset()
        return "Reiniciado"
    }

    fun getRunning(): Map<String, PerformanceMonitor.Dados> {
        return PerformanceMonitor.curent
    }
}
